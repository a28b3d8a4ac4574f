// Stand-in for the TourGuide library, which no registry serves: the tooltip's texts and looks.
package tourguide.tourguide;

public class ToolTip {
    String title;
    String description;
    int gravity;
    int backgroundColor;
    boolean shadow;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }
}
