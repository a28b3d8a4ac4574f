/*
 * Splash screen that starts a Google Play Billing connection and a Firebase Remote Config fetch
 * side by side as soon as it is created. When the fetch succeeds, its values are copied into
 * static DataConfig fields: ad unit ids, search-backend switches and API keys. Whether it succeeds
 * or fails, control then passes to StartActivity with the launch intent's KEYWORD and TYPE extras.
 * The billing path first looks for a monthly or yearly subscription, then for a one-time purchase,
 * and records the result as the PREMIUM boolean in the App.MyPref shared preferences. Navigation
 * does not wait for the billing queries, so those callbacks may arrive after the splash has
 * finished.
 */
package oblevan.greetingscards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;

/**
 * Implements PurchasesUpdatedListener only because setupBillingClient passes this activity to the
 * billing client builder as its listener.
 */
public class SplashActivity extends BaseActivity implements PurchasesUpdatedListener {
    /**
     * Assigned in initFireBase and dereferenced by loadRemoteConfig and the getParam helpers, so
     * initFireBase must run before any of them.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Google Play Billing
        setupBillingClient();

        setContentView(R.layout.activity_splash);

        initFireBase();
        // Must follow initFireBase, because it uses the instance that initFireBase stores.
        loadRemoteConfig();

    }

    //load remote config initialize
    private void initFireBase() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A one-second minimum fetch interval means almost every launch goes to the server instead
        // of reusing cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1)
                .build();
        // The settings task is not awaited; fetchAndActivate is called right after it.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

    }

    public void loadRemoteConfig() {
        // The listener is tied to this activity, and an activity-scoped listener is removed when
        // the activity stops.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // Only a successful fetch overwrites DataConfig; after a failure each
                        // field keeps whatever value it already held.
                        if (task.isSuccessful()) {
                            DataConfig.admob_native_home = getParamString("admob_native_home");
                            DataConfig.facebook_native_home = getParamString("facebook_native_home");
                            DataConfig.admob_native_view_creations = getParamString("admob_native_view_creations");
                            DataConfig.admob_inter_ad_settings = getParamString("admob_inter_ad_settings");
                            DataConfig.admob_native_wallpapers = getParamString("admob_native_wallpapers");
                            DataConfig.admob_native_quotes = getParamString("admob_native_quotes");
                            DataConfig.admob_native_quotes_edit = getParamString("admob_native_quotes_edit");
                            DataConfig.admob_native_greetings = getParamString("admob_native_greetings");
                            DataConfig.admob_native_greetings_edit = getParamString("admob_native_greetings_edit");
                            DataConfig.admob_native_creations = getParamString("admob_native_creations");
                            DataConfig.admob_native_settings = getParamString("admob_native_settings");
                            DataConfig.admob_native_share = getParamString("admob_native_share");
                            DataConfig.admob_native_language = getParamString("admob_native_language");
                            DataConfig.admob_native_menu = getParamString("admob_native_menu");
                            DataConfig.admob_native_others = getParamString("admob_native_others");
                            DataConfig.admob_native_social = getParamString("admob_native_social");
                            DataConfig.admob_inter_greetings_edit = getParamString("admob_inter_greetings_edit");
                            DataConfig.admob_inter_quotes_edit = getParamString("admob_inter_quotes_edit");
                            DataConfig.admob_inter_wallpaper_download = getParamString("admob_inter_wallpaper_download");
                            DataConfig.admob_inter_ad_share_preview = getParamString("admob_inter_ad_share_preview");
                            DataConfig.admob_banner_greetings = getParamString("admob_banner_greetings");
                            DataConfig.admob_banner_quotes = getParamString("admob_banner_quotes");
                            DataConfig.admob_banner_wallpapgers = getParamString("admob_banner_wallpapgers");
                            DataConfig.admob_native_exit = getParamString("admob_native_exit");
                            DataConfig.admob_app_open_greetings = getParamString("admob_app_open_greetings");
                            
                            // Web search API configuration
                            DataConfig.useScraping = getParamBoolean("useScraping");
                            DataConfig.useSerpsbot = getParamBoolean("useSerpsbot");
                            DataConfig.useDataForSEO = getParamBoolean("useDataForSEO");
                            DataConfig.useBing = getParamBoolean("useBing");
                            // The API keys are read as strings; a missing key yields an empty
                            // string.
                            DataConfig.SERPSBOT_API_KEY = getParamString("SERPSBOT_API_KEY");
                            DataConfig.DATA4SEO_API_KEY = getParamString("DATA4SEO_API_KEY");
                            DataConfig.BING_API_KEY = getParamString("BING_API_KEY");
                        }

                        // Runs on both success and failure, so a network error never leaves the
                        // user stuck on the splash screen.
                        moveToStartActivity();
                    }
                });


    }

    /**
     * Remote Config returns an empty string for a key with no value; if the lookup throws, the
     * exception is printed and an empty string is returned as well.
     */
    public String getParamString(String key) {
        try {
            return mFirebaseRemoteConfig.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Returns a boxed Boolean, but both paths give a non-null value: false on a missing key or an
     * exception.
     */
    public Boolean getParamBoolean(String key) {
        try {
            return mFirebaseRemoteConfig.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the KEYWORD and TYPE extras are forwarded; if the launch intent lacks them, null extras
     * are put and StartActivity receives null.
     */
    private void moveToStartActivity() {
        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
        intent.putExtra("KEYWORD",getIntent().getStringExtra("KEYWORD"));
        intent.putExtra("TYPE",getIntent().getStringExtra("TYPE"));
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing Back in StartActivity does
        // not return here.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The splash is also finished whenever it leaves the screen, for example when the user
        // switches apps before the fetch completes.
        finish();
    }

    // Google Play Billing Methods
    private void setupBillingClient() {
        // enablePendingPurchases lets pending purchases be reported, and handlePurchase then turns
        // them into PREMIUM false.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // If setup fails, nothing is queried and PREMIUM keeps its stored value;
                // onBillingServiceDisconnected below is empty, so the connection is not retried.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Check actual subscription status with Google Play
                    mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                                // For example, a single purchase whose products are [yearly]
                                // matches the yearly id, so handlePurchase runs and the one-time
                                // check is skipped. An empty list goes to checkInAppPurchase
                                // instead.
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                                    // Check if user has active subscription
                                    boolean hasActiveSubscription = false;
                                    for (Purchase purchase : purchases) {
                                        for (String productId : purchase.getProducts()) {
                                            if (productId.equals(getString(R.string.product_id_monthly)) ||
                                                productId.equals(getString(R.string.product_id_yearly))) {
                                                handlePurchase(purchase);
                                                hasActiveSubscription = true;
                                                // This break only leaves the product loop; the outer
                                                // loop continues, so each matching purchase calls
                                                // handlePurchase and the last write to PREMIUM wins.
                                                break;
                                            }
                                        }
                                    }
                                    
                                    // If no active subscription, check one-time purchase
                                    if (!hasActiveSubscription) {
                                        // Any subscription purchase was found but none carried the
                                        // monthly or yearly id, so one-time products decide
                                        // PREMIUM.
                                        checkInAppPurchase();
                                    }
                                } else {
                                    // No active subscriptions, check one-time purchase
                                    checkInAppPurchase();
                                }
                            }
                        }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Second stage of the billing check, reached only when no matching subscription exists. It
     * queries one-time products and writes PREMIUM false unless one carries the one-time product
     * id.
     */
    private void checkInAppPurchase() {
        mBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(),
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                        boolean hasOneTimePurchase = false;
                        
                        for (Purchase purchase : purchases) {
                            for (String productId : purchase.getProducts()) {
                                // Only the one-time id counts here; other in-app products are
                                // ignored.
                                if (productId.equals(getString(R.string.product_id_onetime))) {
                                    handlePurchase(purchase);
                                    hasOneTimePurchase = true;
                                    break;
                                }
                            }
                        }
                        
                        // Purchases exist but none is the one-time product, so the user is
                        // recorded as not premium.
                        if (!hasOneTimePurchase) {
                            // No active purchases found, set premium to false
                            SharedPreferences sharedPref = getSharedPreferences(App.MyPref, MODE_PRIVATE);
                            if (sharedPref != null) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("PREMIUM", false);
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background.
                                editor.apply();
                            }
                        }
                    } else {
                        // No purchases found, set premium to false
                        SharedPreferences sharedPref = getSharedPreferences(App.MyPref, MODE_PRIVATE);
                        if (sharedPref != null) {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("PREMIUM", false);
                            editor.apply();
                        }
                    }
                }
            }
        );
    }

    /**
     * No purchase flow is launched from this screen, so updates are ignored here.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Not used in SplashActivity
    }

    /**
     * Only the PURCHASED state grants premium; pending and unspecified states write PREMIUM false.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            applyPurchase(purchase);
        } else {
            // Purchase is not in PURCHASED state, set premium to false
            SharedPreferences sharedPref = getSharedPreferences(App.MyPref, MODE_PRIVATE);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("PREMIUM", false);
                editor.apply();
            }
        }
    }

    /**
     * Checks the product ids again, this time against all three premium ids, so it accepts any
     * premium product whichever query supplied it. Callers pass only purchases that already
     * matched one of them, so for them hasValidProduct ends true.
     */
    private void applyPurchase(Purchase purchase) {
        boolean hasValidProduct = false;
        for (String productId : purchase.getProducts()) {
            if (productId.equals(getString(R.string.product_id_monthly)) ||
                productId.equals(getString(R.string.product_id_yearly)) ||
                productId.equals(getString(R.string.product_id_onetime))) {
                hasValidProduct = true;
                SharedPreferences sharedPref = getSharedPreferences(App.MyPref, MODE_PRIVATE);
                if (sharedPref != null) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("PREMIUM", true);
                    editor.apply();
                }
                // One matching product is enough; further products of the same purchase are not
                // checked.
                break;
            }
        }
        
        // Reached only for a purchase carrying none of the three premium ids.
        if (!hasValidProduct) {
            // No valid products found, set premium to false
            SharedPreferences sharedPref = getSharedPreferences(App.MyPref, MODE_PRIVATE);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("PREMIUM", false);
                editor.apply();
            }
        }
    }
}
