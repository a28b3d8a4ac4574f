/*
 * Exercises PremiumActivity's plan picker, its buy button and its handling of purchase updates.
 * The billing client is swapped for a subclass that records each launched flow's product ID and
 * counts acknowledgements before passing each call on. Plan tests click the layout rows and
 * inspect the drawables each view was created from. Purchase tests call onPurchasesUpdated
 * directly and read PREMIUM from the MyPref preferences.
 */
package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    private PremiumActivity premium;
    private final List<String> flows = new ArrayList<>();
    private int acknowledgements;

    /**
     * The private field is replaced by reflection after setup(), so only calls made after creation
     * go through the recording client.
     */
    @Before
    public void setUp() {
        premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Records the flows and acknowledgements that the app asks of the billing stand-in.
        ReflectionHelpers.setField(premium, "mBillingClient", new BillingClient(premium) {
            @Override
            public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
                // Reads private fields of the billing params, and records only the first product
                // of each flow.
                List<?> products = ReflectionHelpers.getField(params, "productDetailsParamsList");
                flows.add(ReflectionHelpers.<ProductDetails>getField(products.get(0), "productDetails").getProductId());
                return super.launchBillingFlow(activity, params);
            }

            @Override
            public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
                acknowledgements++;
                super.acknowledgePurchase(params, listener);
            }
        });
    }

    private boolean isPremium() {
        return premium.getSharedPreferences(App.MyPref, 0).getBoolean("PREMIUM", false);
    }

    private void click(int id) {
        premium.findViewById(id).performClick();
    }

    @Test
    public void plansMoveRadioAndBackgroundAndShowPrices() {
        int[] plans = {R.id.ln_month, R.id.ln_year, R.id.ln_one_time};
        int[] radios = {R.id.radio_monthly, R.id.radio_yearly, R.id.radio_one_time};
        // For each chosen plan, exactly that plan gets the checked radio and the enabled
        // background, and the other two get the unchecked ones.
        for (int chosen = 0; chosen < 3; chosen++) {
            click(plans[chosen]);
            for (int plan = 0; plan < 3; plan++) {
                ImageView radio = premium.findViewById(radios[plan]);
                View background = premium.findViewById(plans[plan]);
                assertEquals(plan == chosen ? R.drawable.ic_radio_check : R.drawable.ic_radio_uncheck,
                        shadowOf(radio.getDrawable()).getCreatedFromResId());
                assertEquals(plan == chosen ? R.drawable.ic_subscription_enable : R.drawable.ic_subscription_amount,
                        shadowOf(background.getBackground()).getCreatedFromResId());
            }
        }
        // All three price labels must show $0.99.
        for (int price : new int[]{R.id.tv_monthly_price, R.id.tv_yearly_price, R.id.tv_onetime_price}) {
            assertEquals("$0.99", ((TextView) premium.findViewById(price)).getText().toString());
        }
    }

    @Test
    public void buyStartsFlowOfChosenPlanOncePerThreeSecondsAndUnpaidLeavesNoPremium() {
        int[] plans = {R.id.ln_year, R.id.ln_month, R.id.ln_one_time};
        for (int plan : plans) {
            // Three seconds pass before each plan, so an earlier click no longer blocks the next
            // one; the second click right after the first must start no flow.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            click(plan);
            click(R.id.btn_buy);
            click(R.id.btn_buy);
        }
        // One flow per plan, in click order, proves that the double clicks were ignored and that
        // the chosen plan's product was used.
        assertEquals(List.of("premium_yearly", "premium_monthly", "premium_onetime"), flows);
        // Launching flows alone must not grant premium.
        assertFalse(isPremium());
    }

    @Test
    public void paidPurchaseStoresPremiumAcknowledgesAndContinueOpensStart() {
        // A PURCHASED, not yet acknowledged purchase of premium_onetime must set PREMIUM and be
        // acknowledged once.
        premium.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(
                new Purchase("token", Purchase.PurchaseState.PURCHASED, false, "premium_onetime")));

        assertTrue(isPremium());
        assertEquals(1, acknowledgements);
        // Continue on the dialog shown after the purchase must restart at StartActivity with the
        // old task cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonContinue).performClick();
        Intent next = shadowOf(premium).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // An update holding only an unknown product turns PREMIUM back to false.
        premium.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(
                new Purchase("other", Purchase.PurchaseState.PURCHASED, false, "unknown_product")));
        assertFalse(isPremium());
    }

    @Test
    public void termsAndPolicyOpenBrowserAndBackFinishes() {
        // Terms opens a browser view intent, policy opens a fixed privacy URL, and the back row
        // finishes the activity.
        click(R.id.tv_terms);
        assertEquals(Intent.ACTION_VIEW, shadowOf(premium).getNextStartedActivity().getAction());
        click(R.id.tv_policy);
        assertEquals("https://policy.example/privacy", shadowOf(premium).getNextStartedActivity().getDataString());
        click(R.id.ln_back);
        assertTrue(premium.isFinishing());
    }
}
