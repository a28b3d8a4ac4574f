/*
 * Drives the app in Robolectric against a local search server and a config file, then reports the
 * screen. The Bing URL and the config property are set before any activity is built. The splash is
 * launched and the main looper idled so it starts its successor, which is then built visible.
 * After the status settles, print writes the view tree out and the decor view is drawn into a PNG.
 */
package oblevan.greetingscards;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bing.BingSearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

// The start (README): Android's part only. Serves stubs/bing/images through the Bing stand-in, hands
// stubs/remote-config.properties to the remote-config stand-in, launches SplashActivity as the
// launcher does (KEYWORD from -Dkeyword), follows into StartActivity, prints what it shows and
// saves it as target/start.png. Left out of the plain test run.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BingSearchServer server = new BingSearchServer(new File("stubs/bing/images"));
        DataConfig.BING_URL = server.url("/images/search");
        System.setProperty("remoteconfig.file", "stubs/remote-config.properties");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("KEYWORD", System.getProperty("keyword"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().visible().get();
        TextView status = start.findViewById(R.id.tv_status);
        // Up to 200 turns of 50 ms, about 10 s, while the status starts with "Searching"; each
        // turn idles the looper to run what was posted, and on a timeout the run just goes on.
        for (int i = 0; i < 200 && status.getText().toString().startsWith("Searching"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        print(start.getWindow().getDecorView());
        View screen = start.getWindow().getDecorView();
        // visible() above gave the decor view its size; createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen as target/start.png");
        server.stop();
    }

    /**
     * Depth first: a shown TextView with text prints in brackets; a ListView's rows are skipped
     * and its adapter items are printed two spaces in instead, so rows not yet laid out still
     * appear.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
        if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getCount(); i++) {
                System.out.println("  " + ((ListView) view).getItemAtPosition(i));
            }
        }
    }
}
