/*
 * Robolectric tests of the subscription flow against a StubServer. setUp registers a user on that
 * server, stores it locally as the login screens do, and installs the Tasks executor. One test
 * hands the purchase screen a purchase the server does not accept and checks the error dialog and
 * that no expiry is stored. The other makes the server accept one token, then checks the success
 * dialog, the stored expiry and type, the hidden ads and a sixth date past the five-date cap.
 * purchase() builds what onProductPurchased receives, so no store is needed.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.renvebex.simpleluach.fragments.MyJewishDatesFragment;
import com.renvebex.simpleluach.functions.DatesFunctions;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.items.User;
import com.renvebex.simpleluach.purchases.PurchaseActivity;
import com.renvebex.simpleluach.purchases.PurchaseFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and its URL goes into the property the app reads.
        server = StubServer.start();
        System.setProperty("simpleluach.server", server.getBaseUrl());
        // A registered user is stored, as Login/Register leave it.
        User user = new User();
        user.setName("Dana");
        user.setEmail("dana@example.com");
        user.setPassword("secret");
        UserFunctions users = new UserFunctions(RuntimeEnvironment.getApplication());
        // The server's reply nests the new user under success.user, which supplies the name, email
        // and uniqueId stored on the device.
        JSONObject u = users.registerUser(user).getJSONObject("success").getJSONObject("user");
        users.addUser(u.getString("name"), u.getString("email"), u.getString("uniqueId"));
        Tasks.install();
    }

    @After
    public void tearDown() {
        // Cleared so later tests in the same JVM don't reach a stopped server.
        System.clearProperty("simpleluach.server");
        server.stop();
    }

    /** What the store hands over for a purchase; checking its token is the server's part. */
    private static TransactionDetails purchase(String productId, String token) throws Exception {
        // A purchase JSON with purchaseState 0 and the given product and token; only the token and
        // product matter to the server check.
        JSONObject data = new JSONObject().put("orderId", "GPA.1").put("packageName", "com.renvebex.simpleluach")
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token);
        return new TransactionDetails(new PurchaseInfo(data.toString(), "signature"));
    }

    /**
     * Setting up PurchaseActivity creates the fragment, which publishes itself in a static field
     * read here.
     */
    private static PurchaseFragment purchaseScreen() {
        Robolectric.buildActivity(PurchaseActivity.class).setup();
        Tasks.settle();
        return PurchaseFragment.purchaseFragment;
    }

    @Test
    public void unpaidStoreEndsInErrorAndNothingIsStored() throws Exception {
        PurchaseFragment fragment = purchaseScreen();
        LinearLayout list = fragment.getView().findViewById(R.id.subscription_list);
        list.getChildAt(1).performClick();   // first offered type; the billing library has no store here
        Tasks.settle();
        // With no billing store available, tapping a type only shows this toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The purchase could not be made"));

        // The server has not been told to accept this token, so verification fails.
        fragment.onProductPurchased("subyearly", purchase("subyearly", "token-unpaid"));
        Tasks.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("error: The purchase could not be verified", shadowOf(dialog).getMessage().toString());
        // 0 is the default for a missing key, so this checks that no expiry was written.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("simpleluach", 0).getLong("validTill", 0));
    }

    @Test
    public void paidSubscriptionIsSavedCheckedHidesAdsAndAllowsSixthDate() throws Exception {
        // The server accepts only the token "token-paid" for the product subyearly.
        server.setPurchaseStore((platform, pkg, product, token) -> token.equals("token-paid") && product.equals("subyearly"));
        DatesFunctions dates = new DatesFunctions(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 5; i++) {
            MyDateItem d = new MyDateItem();
            d.setName("Date " + i);
            d.setNotes("");
            d.setType("event");
            // Month 0 is January, giving January 11 to 15, 2020; five dates reach the limit for
            // users without a subscription.
            d.setGdate("2020-0-" + (i + 10));
            d.setJdate(i + " Shevat");
            d.setGdateString("");
            d.setUniqueId("u" + i);
            d.setUpdated(1L);
            dates.save(d);
        }

        purchaseScreen().onProductPurchased("subyearly", purchase("subyearly", "token-paid"));
        Tasks.settle();
        assertEquals("success: Subscription saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        SimpleLuachActivity main = Robolectric.buildActivity(SimpleLuachActivity.class).setup().get();
        Tasks.settle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        Tasks.settle();
        View root = MyJewishDatesFragment.myJewishDatesFragment.getView();
        // Ads are still shown until the subscription is checked.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ads_include).getVisibility());
        root.findViewById(R.id.cancel_ads).performClick();   // runs CheckSubscriptionData
        Tasks.settle();
        SharedPreferences prefs = main.getSharedPreferences("simpleluach", 0);
        // 364 days of 86,400,000 ms each: a yearly subscription must reach at least that far
        // ahead.
        assertTrue(prefs.getLong("validTill", 0) > System.currentTimeMillis() + 364 * 86400000L);
        assertEquals("YEAR", prefs.getString("subscriptionType", ""));
        assertEquals(View.GONE, root.findViewById(R.id.ads_include).getVisibility());

        // Cleared so the next read returns only what the FAB starts.
        shadowOf(main).clearNextStartedActivities();
        root.findViewById(R.id.myFAB).performClick();   // five dates stored: only a subscriber gets the add screen
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDateActivity.class.getName(), add.getComponent().getClassName());
        AddDateActivity adder = Robolectric.buildActivity(AddDateActivity.class, add).setup().get();
        ((EditText) adder.findViewById(R.id.name)).setText("Sixth");
        adder.findViewById(R.id.myFAB).performClick();
        // The sixth save succeeds only because the subscription is now stored.
        assertEquals(6, dates.getDatesCount());
    }
}
