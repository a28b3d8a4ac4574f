// Stand-in for the GreedyGame ad SDK (an ad service, not rebuilt): a grey placeholder that says "Ad"
// and loads at once.
package com.greedygame.core.adview.general;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class GGAdview extends TextView {
    private String unitId;

    public GGAdview(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdsMaxHeight(int height) {
        setMaxHeight(height);
    }

    public void loadAd(AdLoadCallback callback) {
        setContentDescription("Ad " + unitId);
        callback.onAdLoaded();
    }
}
