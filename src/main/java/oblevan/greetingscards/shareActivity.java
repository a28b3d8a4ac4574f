/*
 * Displays the card image that the editor saved under the app's external Pictures/greetings
 * folder, named by the "filename" extra, and shares it through a chooser. When the PREMIUM
 * preference is false, it asks AdSkipper whether an ad is due. If one is due, it loads an
 * interstitial that shows itself as soon as it has loaded.
 */
package oblevan.greetingscards;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

// Shows the card that the editor saved, shares it, and shows an interstitial to users without premium.
public class shareActivity extends BaseActivity {

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The editor passes only the file name; the folder is the one it saves to.
        File card = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/greetings",
                getIntent().getStringExtra("filename"));
        ((ImageView) findViewById(R.id.iv_card)).setImageBitmap(BitmapFactory.decodeFile(card.getAbsolutePath()));

        findViewById(R.id.btn_share).setOnClickListener(v -> {
            // The file is shared as a file URI built from the same path that was decoded for the
            // preview.
            Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_TEXT, "Name greetings links.example/card")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card));
            startActivity(Intent.createChooser(shareIntent, "Share Cover Image"));
        });

        // PREMIUM is checked first, so for premium users showAds is never called and its counter
        // is left untouched.
        if (!getSharedPreferences(App.MyPref, MODE_PRIVATE).getBoolean("PREMIUM", false)
                && new AdSkipper().showAds(this)) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(DataConfig.admob_inter_ad_share_preview);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
        }
    }
}
