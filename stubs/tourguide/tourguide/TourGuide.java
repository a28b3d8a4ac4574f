// Stand-in for the TourGuide library, which no registry serves: playOn lays the overlay, with the
// tooltip's title and description, over the activity's content; cleanUp takes it away again.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {
    public enum Technique {
        CLICK
    }

    private final Activity activity;
    private Overlay overlay;
    private ToolTip toolTip;
    private FrameLayout overlayView;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    // The stand-in draws no pointer.
    public TourGuide setPointer(Object pointer) {
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    /**
     * target is never used: the tooltip sits by its gravity over the whole content view, where
     * TourGuide places it beside the target.
     */
    public TourGuide playOn(View target) {
        overlayView = new FrameLayout(activity);
        overlayView.setBackgroundColor(overlay.backgroundColor);
        // No hole is left over the target, so disableClick blocks the target too.
        overlayView.setClickable(overlay.disableClick);
        if (overlay.onClickListener != null) {
            overlayView.setOnClickListener(overlay.onClickListener);
        }

        LinearLayout tip = new LinearLayout(activity);
        tip.setOrientation(LinearLayout.VERTICAL);
        tip.setPadding(24, 24, 24, 24);
        tip.setBackgroundColor(toolTip.backgroundColor);
        tip.setElevation(toolTip.shadow ? 8 : 0);
        for (String text : new String[]{toolTip.title, toolTip.description}) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            tip.addView(textView);
        }
        overlayView.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, toolTip.gravity));

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlayView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return this;
    }

    public void cleanUp() {
        if (overlayView != null && overlayView.getParent() != null) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
    }
}
