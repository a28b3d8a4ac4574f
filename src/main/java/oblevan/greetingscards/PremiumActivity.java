/*
 * Shows a premium screen where the user picks a monthly, yearly or one-time plan, sees the store
 * prices and buys through Google Play Billing, with the result kept as a boolean "PREMIUM" flag in
 * the app's private SharedPreferences. onCreate binds the views and then connects the billing
 * client. Once setup succeeds, it fetches product details for prices and purchase launching, and
 * restores ownership by checking subscriptions before one-time purchases. Both live purchases and
 * restored ones pass through handlePurchase, which writes the flag and acknowledges new purchases.
 */
package oblevan.greetingscards;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.common.internal.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click listener, the purchase-update listener passed to the billing
 * client and the acknowledgement callback, so all billing results come back into this instance.
 */
public class PremiumActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private final static String TAG = "PREMIUM";

    private LinearLayout ln_back;
    private LinearLayout lnMonth;
    private LinearLayout lnYear;
    private LinearLayout lnOneTime;
    private Button btnBuy;
    private TextView tvMonthlyPrice;
    private TextView tvYearlyPrice;
    private TextView tvOneTimePrice;
    private ImageView radioMonthly;
    private ImageView radioYearly;
    private ImageView radioOneTime;
    /**
     * Exactly one of these three flags is true at a time, because every plan click in onClick sets
     * all three. One-time is the default, matching the buy button's fallback branch.
     */
    private boolean isOneTime = true;
    private boolean isMonth = false;
    private boolean isYear = false;
    private TextView tvTerms;
    private TextView tvPolicy;
    /**
     * SystemClock.elapsedRealtime() value of the last accepted buy click, shared by both purchase
     * methods. Starting at 0 lets the first click through once the device has been up longer than
     * three seconds.
     */
    private long mLastPurchaseClickTime = 0;

    //Billing
    private BillingClient mBillingClient;
    /**
     * Replaced wholesale by the product-detail callbacks and empty until then. A buy click before
     * they arrive finds no match and launches nothing, but still starts the three-second block.
     */
    private List<ProductDetails> mSkuDetailsSubsList = new ArrayList<>();
    private List<ProductDetails> mSkuDetailsInAppList = new ArrayList<>();
    /**
     * Treats the toolbar up arrow like the back key. Returning true tells the framework the
     * navigation was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        // Views must be bound first, because the billing callbacks started next write prices into
        // these TextViews.
        initView();
        setupBillingClient();
    }

    private void initView() {
        ln_back = findViewById(R.id.ln_back);
        lnMonth = findViewById(R.id.ln_month);
        lnYear = findViewById(R.id.ln_year);
        lnOneTime = findViewById(R.id.ln_one_time);
        btnBuy = findViewById(R.id.btn_buy);
        tvMonthlyPrice = findViewById(R.id.tv_monthly_price);
        tvYearlyPrice = findViewById(R.id.tv_yearly_price);
        tvOneTimePrice = findViewById(R.id.tv_onetime_price);
        radioMonthly = findViewById(R.id.radio_monthly);
        radioYearly = findViewById(R.id.radio_yearly);
        radioOneTime = findViewById(R.id.radio_one_time);
        tvTerms = findViewById(R.id.tv_terms);
        tvPolicy = findViewById(R.id.tv_policy);

        // Every tappable view funnels into the single onClick below, which branches on the view
        // id.
        ln_back.setOnClickListener(this);
        lnMonth.setOnClickListener(this);
        lnYear.setOnClickListener(this);
        lnOneTime.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen without touching the plan flags or the billing client.
        if (view.getId() == R.id.ln_back) {
            finish();
        } else if (view.getId() == R.id.ln_month) {
            // Each plan branch updates the flags, radio icons and row backgrounds together, so the
            // highlighted row always matches what the buy button will purchase.
            isOneTime = false;
            isMonth = true;
            isYear = false;
            radioMonthly.setImageResource(R.drawable.ic_radio_check);
            radioYearly.setImageResource(R.drawable.ic_radio_uncheck);
            radioOneTime.setImageResource(R.drawable.ic_radio_uncheck);
            lnMonth.setBackgroundResource(R.drawable.ic_subscription_enable);
            lnYear.setBackgroundResource(R.drawable.ic_subscription_amount);
            lnOneTime.setBackgroundResource(R.drawable.ic_subscription_amount);
        } else if (view.getId() == R.id.ln_year) {
            isOneTime = false;
            isMonth = false;
            isYear = true;
            radioMonthly.setImageResource(R.drawable.ic_radio_uncheck);
            radioYearly.setImageResource(R.drawable.ic_radio_check);
            radioOneTime.setImageResource(R.drawable.ic_radio_uncheck);
            lnMonth.setBackgroundResource(R.drawable.ic_subscription_amount);
            lnYear.setBackgroundResource(R.drawable.ic_subscription_enable);
            lnOneTime.setBackgroundResource(R.drawable.ic_subscription_amount);
        } else if (view.getId() == R.id.ln_one_time) {
            isOneTime = true;
            isMonth = false;
            isYear = false;
            radioMonthly.setImageResource(R.drawable.ic_radio_uncheck);
            radioYearly.setImageResource(R.drawable.ic_radio_uncheck);
            radioOneTime.setImageResource(R.drawable.ic_radio_check);
            lnMonth.setBackgroundResource(R.drawable.ic_subscription_amount);
            lnYear.setBackgroundResource(R.drawable.ic_subscription_amount);
            lnOneTime.setBackgroundResource(R.drawable.ic_subscription_enable);
        } else if (view.getId() == R.id.btn_buy) {
            // Monthly and yearly go through the subscription path. Any other state, including the
            // untouched default, buys the one-time product.
            if (isMonth) {
                purchaseSubs(getString(R.string.product_id_monthly));
            } else if (isYear) {
                purchaseSubs(getString(R.string.product_id_yearly));
            } else {
                purchaseInApp(getString(R.string.product_id_onetime));
            }
        } else if (view.getId() == R.id.tv_terms) {
            // Opens the page in whichever app handles ACTION_VIEW for the URI. startActivity
            // throws ActivityNotFoundException if no app can handle it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://policy.example/privacy"));
            startActivity(i);
        } else if (view.getId() == R.id.tv_policy) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://policy.example/privacy"));
            startActivity(i);
        }
    }


    /**
     * Receives results of purchases started by launchBillingFlow. On an OK code with a non-empty
     * list, every purchase naming one of the three known ids goes to handlePurchase. The inner
     * break stops after the first matching id of a purchase, while the outer loop continues to the
     * next purchase.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            boolean purchase = false;
            for (Purchase p : purchases) {
                for (String product : p.getProducts()) {
                    if (product.equals(getString(R.string.product_id_monthly)) || product.equals(getString(R.string.product_id_yearly)) || product.equals(getString(R.string.product_id_onetime))) {
                        handlePurchase(p);
                        purchase = true;
                        break;
                    }
                }
            }
            // No purchase named a known product, so premium is switched off. If any did, the
            // success popup is shown.
            if (!purchase) {
                SharedPreferences prefs = getSharedPreferences(App.MyPref, MODE_PRIVATE);
                if (prefs != null) {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("PREMIUM", false);
                    ed.apply();
                }
            } else {
                showPopupSuccess();
            }
        } else {
            // Non-OK codes, such as a user cancel, and null or empty lists all clear the flag.
            SharedPreferences prefs = getSharedPreferences(App.MyPref, MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("PREMIUM", false);
                ed.apply();
            }
        }
    }

    private void setupBillingClient() {
        // Pending purchases are enabled so purchases still awaiting payment are delivered with a
        // PENDING state. The listener routes purchase results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // The connection is asynchronous, so all product and purchase queries are started from the
        // setup callback rather than right after this call.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only a successful setup loads prices and restores ownership. On any other code
                // nothing runs and the stored flag stays as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getAvailableProducts();

                    // Restoring checks subscriptions first. checkInAppPurchase runs only when no
                    // monthly or yearly subscription is found, so a found subscription skips the
                    // one-time query entirely.
                    mBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                                        boolean purchase = false;
                                        for (Purchase p : list) {
                                            for (String product : p.getProducts()) {
                                                // Only the two subscription ids count here. A found
                                                // subscription in a non-purchased state still sets
                                                // purchase to true, so handlePurchase clears the
                                                // flag and the one-time product is never checked.
                                                if (product.equals(getString(R.string.product_id_monthly)) || product.equals(getString(R.string.product_id_yearly))) {
                                                    handlePurchase(p);
                                                    purchase = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!purchase) {
                                            checkInAppPurchase();

                                        }
                                    } else {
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
     * Second restore stage, matching only the one-time id. Example: a user who owns nothing gets
     * an empty SUBS list and comes here, gets an empty INAPP list, and the flag is written false.
     */
    private void checkInAppPurchase() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                            boolean purchase = false;
                            for (Purchase p : list) {
                                for (String product : p.getProducts()) {
                                    if (product.equals(getString(R.string.product_id_onetime))) {
                                        handlePurchase(p);
                                        purchase = true;
                                        break;
                                    }
                                }
                            }
                            // A non-empty list without the one-time id clears premium, just like a
                            // failed or empty query below.
                            if (!purchase) {
                                SharedPreferences prefs = getSharedPreferences(App.MyPref, MODE_PRIVATE);
                                if (prefs != null) {
                                    SharedPreferences.Editor ed = prefs.edit();
                                    ed.putBoolean("PREMIUM", false);
                                    ed.apply();
                                }
                            }
                        } else {
                            SharedPreferences prefs = getSharedPreferences(App.MyPref, MODE_PRIVATE);
                            if (prefs != null) {
                                SharedPreferences.Editor ed = prefs.edit();
                                ed.putBoolean("PREMIUM", false);
                                ed.apply();
                            }
                        }
                    }
                }
        );
    }

    private void getAvailableProducts() {
        // Both detail queries need a connected client. Called from the setup callback, it normally
        // passes. Subscriptions and the one-time product are requested in separate queries because
        // each carries its own product type.
        if (mBillingClient.isReady()) {
            ImmutableList productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(getString(R.string.product_id_monthly))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(getString(R.string.product_id_yearly))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            mBillingClient.queryProductDetailsAsync(
                    params,
                    (billingResult, productDetailsList) -> {
                        // The cached list is replaced with whatever came back, regardless of the
                        // response code. purchaseSubs later searches this list by product id.
                        mSkuDetailsSubsList = productDetailsList;
                        for (ProductDetails product : productDetailsList) {
                            // The label shows the formatted price of the first pricing phase of
                            // the first offer. With no offers, the label keeps its layout text.
                            if (product.getProductId().equals(getString(R.string.product_id_monthly)))
                                if (product.getSubscriptionOfferDetails() != null && product.getSubscriptionOfferDetails().size() > 0)
                                    tvMonthlyPrice.setText(product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());

                            if (product.getProductId().equals(getString(R.string.product_id_yearly)))
                                if (product.getSubscriptionOfferDetails() != null && product.getSubscriptionOfferDetails().size() > 0)
                                    tvYearlyPrice.setText(product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        }
                    });

            ImmutableList productList1 = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId(getString(R.string.product_id_onetime)).setProductType(BillingClient.ProductType.INAPP).build());

            QueryProductDetailsParams params1 = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList1)
                    .build();
            mBillingClient.queryProductDetailsAsync(
                    params1,
                    (billingResult, productDetailsList) -> {
                        // Holds the one-time product's details for purchaseInApp. A one-time
                        // product exposes a single offer rather than a list of pricing phases.
                        mSkuDetailsInAppList = productDetailsList;
                        for (ProductDetails product : productDetailsList) {
                            if (product.getProductId().equals(getString(R.string.product_id_onetime)))
                                if (product.getOneTimePurchaseOfferDetails() != null)
                                    tvOneTimePrice.setText(product.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        }
                    });
        }

    }

    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED grants premium. PENDING or any other state writes false, so a payment
        // still in progress does not unlock anything yet.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            applyPurchase(purchase);
            // Play Billing refunds purchases that stay unacknowledged for three days, so each new
            // purchase is acknowledged once. Already acknowledged ones are skipped.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The result arrives asynchronously in onAcknowledgePurchaseResponse. The premium
                // flag has already been written before this call.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        } else {
            SharedPreferences prefs = getSharedPreferences(App.MyPref, MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("PREMIUM", false);
                ed.apply();
            }
        }
    }

    /**
     * Writes true on the first known id in the purchase. Since callers pass several purchases in
     * list order and each write overwrites the last, the final flag comes from the last purchase
     * handled.
     */
    private void applyPurchase(Purchase purchase) {
        boolean purchaseProduct = false;
        for (String product : purchase.getProducts()) {
            if (product.equals(getString(R.string.product_id_monthly)) || product.equals(getString(R.string.product_id_yearly)) || product.equals(getString(R.string.product_id_onetime))) {
                purchaseProduct = true;
                SharedPreferences prefs = getSharedPreferences(App.MyPref, MODE_PRIVATE);
                if (prefs != null) {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("PREMIUM", true);
                    ed.apply();
                }
                break;
            }
        }
        // Only reached for a purchase listing none of the three ids. Current callers filter for
        // known ids before calling handlePurchase.
        if (!purchaseProduct) {
            SharedPreferences prefs = getSharedPreferences(App.MyPref, MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("PREMIUM", false);
                ed.apply();
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // Only an OK acknowledgement passes the message on. Other response codes are dropped
        // without a retry.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            complain("Purchased success!");
        }
    }

    public void purchaseSubs(String purchase) {
        // Debounce against double launches. Example: an accepted click at 10000 ms stores 10000; a
        // click at 11500 ms gives 1500 < 3000 and is ignored without moving the timestamp; a click
        // at 13100 ms gives 3100 and proceeds.
        long elapsedTime = SystemClock.elapsedRealtime() - mLastPurchaseClickTime;
        if (elapsedTime < 3000) {
            Log.d(TAG, "Purchase click cancelled");
            return;
        }
        mLastPurchaseClickTime = SystemClock.elapsedRealtime();
        // The product id must match a cached detail entry. The first subscription offer's token
        // picks which offer the purchase flow sells.
        for (ProductDetails productDetails : mSkuDetailsSubsList) {
            if (purchase.equals(productDetails.getProductId())) {
                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build();

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                                ImmutableList.of(productDetailsParams)
                        )
                        .build();
                // Opens the Play purchase sheet. Its outcome is delivered to onPurchasesUpdated,
                // not returned here.
                mBillingClient.launchBillingFlow(this, billingFlowParams);
                break;
            }
        }
    }

    public void purchaseInApp(String purchase) {
        // Uses the same shared timestamp as purchaseSubs, so switching plans does not get around
        // the three-second block.
        long elapsedTime = SystemClock.elapsedRealtime() - mLastPurchaseClickTime;
        if (elapsedTime < 3000) {
            Log.d(TAG, "Purchase click cancelled");
            return;
        }
        mLastPurchaseClickTime = SystemClock.elapsedRealtime();
        // Searches only the one-time details cached by getAvailableProducts. An empty list means
        // the click does nothing beyond resetting the timer.
        for (ProductDetails productDetails : mSkuDetailsInAppList) {
            if (purchase.equals(productDetails.getProductId())) {
                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(productDetails.getOneTimePurchaseOfferDetails().zza())
                                .build();

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                                ImmutableList.of(productDetailsParams)
                        )
                        .build();
                // As with subscriptions, the result reaches onPurchasesUpdated, which shows the
                // success popup when a known product was bought.
                mBillingClient.launchBillingFlow(this, billingFlowParams);
                break;
            }
        }
    }

    private void complain(String message) {
    }

    private void showPopupSuccess() {
        // The layout is inflated without a parent because the dialog window becomes its container
        // once setView attaches it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_purchase_success, null);
        builder.setView(view);

        AlertDialog alert = builder.create();
        // A transparent window background lets the dialog layout's own background and shape show.
        // Making it non-cancelable means only the Continue button closes it.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);

        Button buttonContinue = view.findViewById(R.id.buttonContinue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // The two flags start StartActivity as the root of a fresh task, clearing this
                // screen and everything below it from the back stack.
                Intent intent = new Intent(PremiumActivity.this, StartActivity.class);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });

        alert.show();
    }

}
