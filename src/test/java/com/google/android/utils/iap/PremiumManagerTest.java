/*
 * Exercises PremiumManager against the billing library in an environment with no billing service.
 * It opens the Pro BottomDialog from the drawer and checks its list. It feeds onBillingError and
 * onProductPurchased directly, runs the licence check through onResume, and follows the thank-you
 * intent to ThankYouActivity. Premium state lives in a private static flag and in the "is_paided"
 * SPUtils key. The unpaid method resets both after each test, because a purchase in one test would
 * otherwise make every later test premium.
 */
package com.google.android.utils.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.utils.R;
import com.google.android.utils.customview.BottomDialog;
import com.topdev.filemanager.AndroidHost;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The Pro dialog from the drawer's remove-ads row on real billing (no Play Store: not
 * purchased), the licence check, and the thank-you screen by its action.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumManagerTest {

    @After
    public void unpaid() throws Exception {
        // isPremiumEnabled is private and static, so it is written by reflection with a null
        // receiver.
        Field f = PremiumManager.class.getDeclaredField("isPremiumEnabled");
        f.setAccessible(true);
        f.setBoolean(null, false);
        SPUtils.getInstance().put("is_paided", false);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Measures exactly 1080 px wide and at most 4000 px high, then lays out. Without layout, the
     * RecyclerView has no child views for getChildAt to return.
     */
    private static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return v;
    }

    @Test
    public void removeAdsRowShowsProDialogAndPurchaseIsNotMade() throws Exception {
        Activity activity = AndroidHost.launch().get();
        activity.findViewById(com.topdev.filemanager.R.id.ll_remove_ads_settings).performClick();
        idle(400);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomDialog);
        assertTrue(dialog.isShowing());
        TextView summary = dialog.findViewById(R.id.summary);
        assertTrue(summary.getText().toString().contains(activity.getString(R.string.app_name) + "+"));

        RecyclerView list = dialog.findViewById(R.id.pro_list);
        // The adapter has four rows. The fourth row (index 3) holds three purchase buttons, and
        // the second of these is titled for one month.
        assertEquals(4, list.getAdapter().getItemCount());
        layout(dialog.getWindow().getDecorView());
        ViewGroup buttons = (ViewGroup) list.getChildAt(3);
        assertEquals(3, buttons.getChildCount());
        assertEquals(activity.getString(R.string.abc_1_month),
                ((TextView) buttons.getChildAt(1).findViewById(R.id.iap_title)).getText().toString());

        // The billing service never binds here, so the library refuses the purchase.
        buttons.getChildAt(1).performClick();
        // After two seconds the refused purchase has changed nothing: the app is not premium, no
        // activity was started, the dialog is still open and the activity is not finishing.
        idle(2000);
        assertFalse(PremiumManager.isPremiumVersion());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void billingErrorsToastCancelOnlyForTheirCodes() throws Exception {
        Activity activity = AndroidHost.launch().get();
        // Without the overlay grant, the toast is a plain system toast.
        ShadowSettings.setCanDrawOverlays(false);
        PremiumManager premium = new PremiumManager(activity);
        // Code 101 produces no toast. The loop below shows that codes 1, 102, 104 and 113 each
        // produce one with the platform's cancel text.
        premium.onBillingError(101, null);
        idle(100);
        assertNull(ShadowToast.getLatestToast());
        for (int code : new int[]{1, 102, 104, 113}) {
                premium.onBillingError(code, null);
            idle(100);
            // The message is read from the toast's view through android.R.id.message, which works
            // because the toast is a plain system toast here.
            TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
            assertEquals(activity.getString(android.R.string.cancel), text.getText().toString());
        }
    }

    @Test
    public void refusedLicenceClosesTheScreenOnlyWhenTheCheckRuns() throws Exception {
        ActivityController<? extends Activity> controller = AndroidHost.launch();
        Activity activity = controller.get();
        // A pause and resume cycle drives the activity's own onResume. A second of idling then
        // leaves the screen open.
        controller.pause().resume();
        idle(1000);
        // The application does not ask for the check, so the screen stays.
        assertFalse(activity.isFinishing());

        // Calling onResume on a new PremiumManager runs the licence check itself. Here the check
        // is refused and the activity finishes within the second.
        new PremiumManager(activity).onResume();
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseOfAKnownProductThanksByAction() throws Exception {
        Activity activity = AndroidHost.launch().get();
        PremiumManager premium = new PremiumManager(activity);
        // An unknown product id leaves premium off.
        premium.onProductPurchased("unknown.sku", (TransactionDetails) null);
        idle(2000);
        assertFalse(PremiumManager.isPremiumVersion());

        // Clearing the earlier starts means the next start read below comes from this purchase.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        premium.onProductPurchased(activity.getString(R.string.vip_year), (TransactionDetails) null);
        // The purchase turns premium on at once, before any looper work runs.
        assertTrue(PremiumManager.isPremiumVersion());
        idle(2000);
        // The latest start is the thanks screen, after the relaunch of the app.
        Intent thanks = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getString(R.string.action_thanks), thanks.getAction());
        // Resolving the intent through the package manager shows that its action alone, with no
        // explicit class, reaches ThankYouActivity.
        ResolveInfo target = activity.getPackageManager().resolveActivity(thanks, 0);
        assertEquals(ThankYouActivity.class.getName(), target.activityInfo.name);

        ActivityController<ThankYouActivity> thankYou = Robolectric.buildActivity(ThankYouActivity.class, thanks).setup();
        assertNotNull(thankYou.get().getSupportActionBar());
        // The card's background is a GradientDrawable filled with colorPrimary.
        GradientDrawable card = (GradientDrawable) thankYou.get().findViewById(R.id.linearLayout).getBackground();
        assertEquals(activity.getColor(R.color.colorPrimary), card.getColor().getDefaultColor());
    }
}
