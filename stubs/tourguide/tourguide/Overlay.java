// Stand-in for the TourGuide library, which no registry serves: the dimmed layer over the screen.
package tourguide.tourguide;

import android.view.View;

public class Overlay {
    public enum Style {
        RECTANGLE
    }

    int backgroundColor;
    boolean disableClick;
    View.OnClickListener onClickListener;

    public Overlay setStyle(Style style) {
        return this;
    }

    public Overlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    // True keeps touches from reaching the views under the overlay.
    public Overlay disableClick(boolean disableClick) {
        this.disableClick = disableClick;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
