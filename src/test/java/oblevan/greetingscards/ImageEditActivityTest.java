/*
 * Drives ImageEditActivity against images from the local Bing test server. The tests cover text
 * drawing and the controls that redraw it, the first-run tutorial overlay, the interstitial
 * counter, a failed download, the options menu links, and the notifications switch with its
 * alarms. Each test opens the editor through open(), and most first mark the tutorial as seen so
 * its overlay does not block the share button. Redrawing is detected by comparing the edited
 * bitmap's pixel arrays before and after each action.
 */
package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest extends ServerTest {

    /**
     * Idling the main looper after setup lets posted work, such as the download's callbacks, run
     * before the test inspects the editor.
     */
    static ImageEditActivity open(String url) {
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent().putExtra("current_url", url)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Writes the same flag that dismissing the tutorial stores, so the editor opens without the
     * overlay.
     */
    static void skipTutorial() {
        RuntimeEnvironment.getApplication().getSharedPreferences("saved_values", 0).edit().putBoolean("tutorial3", true).commit();
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Returns the new pixels, so each step in a chain is compared with the state just before it
     * rather than with the first image.
     */
    private static int[] assertRedrawn(ImageEditActivity editor, int[] before) {
        int[] after = pixels(editor.imageEdited);
        assertFalse(Arrays.equals(before, after));
        return after;
    }

    @Test
    public void textIsDrawnAndTouchColourFontAndSizeRedrawIt() {
        skipTutorial();
        ImageEditActivity editor = open(server.url("/images/new-year-1.png"));
        // The baseline is the downloaded image, so the first check shows that typed text alters
        // imageEdited.
        int[] shown = pixels(editor.image);

        ((EditText) editor.findViewById(R.id.editText)).setText("Happy new year");
        shown = assertRedrawn(editor, shown);
        View image = editor.findViewById(R.id.wantedImageView);
        // A touch down at x=10, y=40 on the image must redraw the text.
        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 40, 0));
        shown = assertRedrawn(editor, shown);
        ((ColorPicker) editor.findViewById(R.id.picker)).setColor(Color.YELLOW);
        shown = assertRedrawn(editor, shown);
        // The font button, and then imageButton2, must each change the render as well.
        editor.findViewById(R.id.fordFontBtn).performClick();
        shown = assertRedrawn(editor, shown);
        editor.findViewById(R.id.imageButton2).performClick();
        assertRedrawn(editor, shown);
    }

    @Test
    public void firstLoadShowsTutorialAndEveryFourthLaterLoadAnAd() {
        ImageEditActivity editor = open(server.url("/images/new-year-1.png"));
        ViewGroup content = editor.findViewById(android.R.id.content);
        ArrayList<View> tutorial = new ArrayList<>();
        // The tutorial is found by its tutorial2 text and must appear exactly once on a first
        // load.
        content.findViewsWithText(tutorial, editor.getString(R.string.tutorial2), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, tutorial.size());
        View createButton = editor.findViewById(R.id.shareButton);
        // While the overlay is up the share button is not clickable; clicking the overlay,
        // content's second child, removes it and enables the button.
        assertFalse(createButton.isClickable());
        content.getChildAt(1).performClick();
        assertEquals(1, content.getChildCount());
        assertTrue(createButton.isClickable());

        SharedPreferences savedValues = editor.getSharedPreferences("saved_values", 0);
        assertTrue(savedValues.getBoolean("tutorial3", false));
        // The first load already set counter_interstitial to 1. Loads 2 to 4 raise it to match
        // without an ad, and the fifth wraps it back to 1 and shows an ad dialog.
        for (int load = 2; load <= 4; load++) {
            open(server.url("/images/new-year-1.png"));
            assertEquals(load, savedValues.getInt("counter_interstitial", 0));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        open(server.url("/images/new-year-1.png"));
        assertEquals(1, savedValues.getInt("counter_interstitial", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageThatCannotBeLoadedShowsErrorAndCloses() {
        ImageEditActivity editor = open(server.url("/images/missing.png"));

        // The download of missing.png fails, so the editor must show this toast and finish.
        assertEquals("Error while downloading image from the web. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void menuOpensHomeAndLinksAndSharesTheApp() {
        skipTutorial();
        ImageEditActivity editor = open(server.url("/images/new-year-1.png"));

        // Each menu item is clicked in turn and the next started activity checked: home, then the
        // Play Store rate and publisher links, the Facebook page, and a share chooser.
        shadowOf(editor).clickMenuItem(R.id.action_home);
        assertEquals(StartActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        shadowOf(editor).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=oblevan.greetingscardsfree", shadowOf(editor).getNextStartedActivity().getDataString());
        shadowOf(editor).clickMenuItem(R.id.action_other_apps);
        assertEquals("market://search?q=pub:samplepublisher", shadowOf(editor).getNextStartedActivity().getDataString());
        shadowOf(editor).clickMenuItem(R.id.action_facebook);
        assertEquals("https://www.facebook.com/samplecardspage", shadowOf(editor).getNextStartedActivity().getDataString());
        shadowOf(editor).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(editor.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationsSwitchStoresItSwapsMenuAndCancelsOrSchedulesAlarms() {
        skipTutorial();
        ImageEditActivity editor = open(server.url("/images/new-year-1.png"));
        AlarmManager alarms = editor.getSystemService(AlarmManager.class);
        // Opening the editor with notifications at their default leaves two alarms scheduled.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        shadowOf(editor).clickMenuItem(R.id.action_switch_notifications);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("use_notifications", true));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // A PopupMenu supplies an empty Menu to inflate into, so the freshly built title can be
        // read.
        PopupMenu menu = new PopupMenu(editor, editor.findViewById(R.id.editText));
        editor.onCreateOptionsMenu(menu.getMenu());
        assertEquals("Turn notifications on", menu.getMenu().findItem(R.id.action_switch_notifications).getTitle());

        shadowOf(editor).clickMenuItem(R.id.action_switch_notifications);
        // Switching back on schedules both holidays again, and peekNextScheduledAlarm reports the
        // 101 holiday's alarm.
        assertEquals(new Holidays().getDate(101).longValue(), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }
}
