/*
 * Follows a card from the editor's create button to the share screen. The tests cover saving
 * numbered PNG files, showing and sharing the saved file, and the interstitial the share screen
 * shows when AdSkipper says one is due. create() returns the intent the editor started instead of
 * launching it, and show() builds shareActivity from that intent, so each test steps through both
 * screens by hand. The last test drives AdSkipper on its own to pin down its counter rules.
 */
package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends ServerTest {

    private static Intent create(ImageEditActivity editor) {
        editor.findViewById(R.id.shareButton).performClick();
        return shadowOf(editor).getNextStartedActivity();
    }

    private static shareActivity show(Intent intent) {
        shareActivity share = Robolectric.buildActivity(shareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    private static Uri sharedFile(Intent chooser) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void createSavesCardAndShareScreenShowsAndSharesIt() {
        ImageEditActivityTest.skipTutorial();
        ImageEditActivity editor = ImageEditActivityTest.open(server.url("/images/new-year-1.png"));
        // Matches the folder shareActivity reads from: Pictures/greetings under the app's external
        // files directory.
        File folder = new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "greetings");

        Intent next = create(editor);
        assertEquals(shareActivity.class.getName(), next.getComponent().getClassName());
        // Files are numbered from 1, and each create also raises AdSkipper's counter by one.
        assertEquals("greetings1.png", next.getStringExtra("filename"));
        assertTrue(new File(folder, "greetings1.png").isFile());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(editor).getInt("adskipper_counter", 0));

        shareActivity share = show(next);
        ImageView card = share.findViewById(R.id.iv_card);
        // The preview shows the saved file decoded, here 320 pixels wide.
        assertEquals(320, ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth());
        share.findViewById(R.id.btn_share).performClick();
        assertEquals(Uri.fromFile(new File(folder, "greetings1.png")), sharedFile(shadowOf(share).getNextStartedActivity()));

        // The editor's own share button saves the next number, greetings2.png, and shares it
        // straight from the editor without the share screen.
        editor.findViewById(R.id.sharebtn).performClick();
        assertTrue(new File(folder, "greetings2.png").isFile());
        assertEquals(Uri.fromFile(new File(folder, "greetings2.png")), sharedFile(shadowOf(editor).getNextStartedActivity()));
    }

    @Test
    public void shareScreenShowsAdAfterEverySecondCreateWithoutPremium() {
        ImageEditActivityTest.skipTutorial();
        ImageEditActivity editor = ImageEditActivityTest.open(server.url("/images/new-year-1.png"));
        DataConfig.admob_inter_ad_share_preview = "share-unit";

        // Create 1 sets the counter to 1, too low for an ad; create 2 sets it to 2, so showAds
        // returns true and resets it to 0.
        show(create(editor));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        show(create(editor));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The ad appears as an alert dialog whose message is the unit ID, which shows that
        // DataConfig's share unit was requested.
        assertEquals("share-unit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // With PREMIUM set, the share screen never consults AdSkipper, so two more creates leave
        // its counter at 2 and show no ad.
        editor.getSharedPreferences(App.MyPref, 0).edit().putBoolean("PREMIUM", true).commit();
        show(create(editor));
        show(create(editor));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(editor).getInt("adskipper_counter", 0));
    }

    @Test
    public void adSkipperCounterStopsAtThreeAndShowingResetsIt() {
        Context context = RuntimeEnvironment.getApplication();
        AdSkipper skipper = new AdSkipper();
        // A counter of 0 or 1 gives no ad; at 2, showAds returns true once and resets the counter,
        // and five more increases stop at 3.
        assertFalse(skipper.showAds(context));
        skipper.increaseCounter(context);
        assertFalse(skipper.showAds(context));
        skipper.increaseCounter(context);
        assertTrue(skipper.showAds(context));
        assertFalse(skipper.showAds(context));
        for (int i = 0; i < 5; i++) {
            skipper.increaseCounter(context);
        }
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("adskipper_counter", 0));
    }
}
