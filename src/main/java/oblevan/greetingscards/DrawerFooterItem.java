/*
 * A Material Drawer item inflates the drawer_footer layout and puts a GreedyGame ad view into its
 * placeholder frame. The view holder's constructor starts the ad load, so each created holder
 * requests one ad, built from the activity passed in. The ad callbacks are all empty, so neither a
 * loaded ad nor a failure changes the footer.
 */
package oblevan.greetingscards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.greedygame.core.adview.general.AdLoadCallback;
import com.greedygame.core.adview.general.GGAdview;
import com.greedygame.core.models.general.AdErrors;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

public class DrawerFooterItem extends AbstractDrawerItem{

    private Context context;
    /**
     * The ad view is built from this activity, not from context.
     */
    private AppCompatActivity activity;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawer_footer;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View viewHolder) {
        return new ViewHolder(viewHolder);
    }

    // Footer item shown at the bottom of the drawer.
    public DrawerFooterItem(Context context, AppCompatActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ViewHolder(View view){
            super(view);
            // The ad request runs once per holder, when the holder is made from the inflated
            // footer view.
            loadNativeAds(view);
        }
    }

    private void loadNativeAds(View view){
        // drawer_footer must contain fl_adplaceholder; otherwise fl is null and addView below
        // throws.
        FrameLayout fl = view.findViewById(R.id.fl_adplaceholder);
        GGAdview adView =new GGAdview(activity);
        adView.setUnitId(DataConfig.sdkx_native_settings);
        adView.setAdsMaxHeight(350);
        adView.loadAd(new AdLoadCallback() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdLoadFailed(AdErrors adError) {}
            @Override
            public void onUiiOpened() {}
            @Override
            public void onUiiClosed() {}
            @Override
            public void onReadyForRefresh() {}
        });
        // The 350-pixel height matches the ad's maximum height set above.
        fl.addView(adView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,350));
    }
}
