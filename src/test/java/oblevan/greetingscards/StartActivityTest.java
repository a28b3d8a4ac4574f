/*
 * Checks StartActivity's image list, its status text when nothing is found or the search is
 * refused, and its drawer and ad footer, using the server that ServerTest provides. open builds
 * and resumes the activity from an intent and idles the main looper, so posted work has run before
 * any assertion. status reads the status text.
 */
package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.gson.Gson;
import com.greedygame.core.adview.general.GGAdview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ServerTest {

    private StartActivity open(Intent intent) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    private static String status(StartActivity start) {
        return ((TextView) start.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void keywordSearchListsImagesAndPickOpensEditor() {
        StartActivity start = open(new Intent().putExtra("KEYWORD", "new year"));

        ListView images = start.findViewById(R.id.lv_images);
        assertEquals(2, images.getAdapter().getCount());
        shadowOf(images).performItemClick(1);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url("/images/new-year-2.png"), next.getStringExtra("current_url"));
    }

    @Test
    public void noResultAndHttpErrorSaySo() {
        assertEquals("No images found for \"birthday\"", status(open(new Intent().putExtra("KEYWORD", "birthday"))));

        // The search server refuses an empty or missing key with 401, and the status must then
        // read as it does for no match; the key stays empty for the rest of this test.
        DataConfig.BING_API_KEY = "";
        assertEquals("No images found for \"new year\"", status(open(new Intent().putExtra("KEYWORD", "new year"))));

        // A body without a value array must parse to an empty result rather than fail.
        assertEquals(0, new Gson().fromJson("{\"_type\":\"Images\"}", BingSearchResults.class).size());
    }

    @Test
    public void drawerPremiumItemOpensPremiumAndAdFooterOnlyWithoutPremium() {
        StartActivity start = open(new Intent());
        // false skips the animation, so the drawer is open at once.
        start.drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout footer = start.findViewById(R.id.fl_adplaceholder);
        assertTrue(footer.getChildAt(0) instanceof GGAdview);
        start.drawer.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // commit writes at once, so the next StartActivity sees PREMIUM as true and must build no
        // footer at all.
        start.getSharedPreferences(App.MyPref, 0).edit().putBoolean("PREMIUM", true).commit();
        assertNull(open(new Intent()).findViewById(R.id.fl_adplaceholder));
    }
}
