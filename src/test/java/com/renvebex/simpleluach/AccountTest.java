/*
 * Robolectric tests that drive the register, login, profile and date-sync screens end to end
 * against a local stub server. Each test starts a fresh server and points the app at it through
 * the "simpleluach.server" system property before any activity is built. Server-side accounts and
 * dates are seeded straight through UserFunctions and DatesFunctions. The local user and dates are
 * seeded through the same classes given the application context. The fill, click and text helpers
 * act on views by id. click settles pending work after every tap, so assertions that follow see
 * the finished result.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.renvebex.simpleluach.fragments.MyJewishDatesFragment;
import com.renvebex.simpleluach.functions.DatesFunctions;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.items.User;
import com.renvebex.simpleluach.login.Login;
import com.renvebex.simpleluach.login.Register;
import com.renvebex.simpleluach.login.Registered;
import com.renvebex.simpleluach.tasks.DatesSyncTask;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** Register, login, profile and date sync through the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Set before any activity is built so every request in the test goes to this server;
        // loginWithServerDownReportsOfflineAndSendsNothing overrides it afterwards.
        System.setProperty("simpleluach.server", server.getBaseUrl());
        Tasks.install();
    }

    @After
    public void tearDown() {
        // Cleared before stopping so no later code keeps the address of a stopped server.
        System.clearProperty("simpleluach.server");
        server.stop();
    }

    /**
     * The first two attempts must fail on the screen alone: mismatched passwords, then an empty
     * name. Neither may store a user or start an activity. The third attempt, with every field
     * valid, must do both.
     */
    @Test
    public void registerChecksFieldsThenStoresUserAndShowsRegistered() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        fill(register, R.id.fname, "Dana");
        fill(register, R.id.email, "dana@example.org");
        fill(register, R.id.pword, "secret");
        fill(register, R.id.pword2, "other");
        click(register, R.id.register);
        assertEquals(register.getString(R.string.PasswordsDontMatch), text(register, R.id.register_error));
        fill(register, R.id.pword2, "secret");
        fill(register, R.id.fname, "");
        click(register, R.id.register);
        assertEquals(register.getString(R.string.Oneormorefieldsareempty), text(register, R.id.register_error));
        assertFalse(new UserFunctions(register).isLoggedIn());
        assertNull(shadowOf(register).getNextStartedActivity());

        // Had either attempt reached the server, this e-mail would now be taken.
        fill(register, R.id.fname, "Dana");
        // Only this attempt is complete, so it alone may register. It is expected to store the
        // user locally, finish Register and start Registered.
        click(register, R.id.register);
        User stored = new UserFunctions(register).getUserFromDB();
        assertEquals("dana@example.org", stored.getEmail());
        assertTrue(register.isFinishing());
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(Registered.class.getName(), next.getComponent().getClassName());
        // Registered is built from the intent Register started, so the name and e-mail it shows
        // come from that intent.
        Registered registered = Robolectric.buildActivity(Registered.class, next).setup().get();
        assertEquals("Dana", text(registered, R.id.registered_name));
        assertEquals("dana@example.org", text(registered, R.id.registered_email));
    }

    @Test
    public void loginFromDrawerHeaderShowsNameAfterWrongPasswordAndReset() {
        // The account exists only on the server, not in the local store, so the main screen starts
        // logged out.
        serverUser("Ruth", "ruth@example.org", "pass1");
        SimpleLuachActivity main = startMain();
        IntentForResult started = clickHeader(main);
        // Request code 301 is what the header uses when nobody is logged in; the logged-in case in
        // the next test expects 300.
        assertEquals(301, started.requestCode);
        Login login = Robolectric.buildActivity(Login.class, started.intent).setup().get();
        fill(login, R.id.login_email, "ruth@example.org");
        fill(login, R.id.login_password, "wrong");
        // A wrong password must leave Login open and show the server's error text.
        click(login, R.id.btnLogin);
        assertEquals("Incorrect e-mail or password", text(login, R.id.login_error));
        assertFalse(login.isFinishing());

        // The reset reply is shown in an alert whose message carries the "success: " prefix
        // followed by the server's text.
        click(login, R.id.btnForgotPass);
        assertEquals("success: Password reset instructions were sent to ruth@example.org",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        fill(login, R.id.login_password, "pass1");
        click(login, R.id.btnLogin);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result is handed to the main activity explicitly. The header must then offer the
        // profile and show the user's name.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.profile), text(main, R.id.user_profile_login));
        assertEquals("Ruth", text(main, R.id.user_profile_box));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_profile_box).getVisibility());
    }

    @Test
    public void registeredChangesPasswordAndLogoutEmptiesUserAndDates() {
        // The user exists both on the server and locally, and one date is saved before the main
        // screen starts, so it opens logged in with that date listed.
        User user = serverUser("Levi", "levi@example.org", "old");
        UserFunctions users = new UserFunctions(RuntimeEnvironment.getApplication());
        users.addUser(user.getName(), user.getEmail(), user.getUid());
        new DatesFunctions(RuntimeEnvironment.getApplication()).save(date("local-1", "Local day"));
        SimpleLuachActivity main = startMain();
        assertEquals("Levi", text(main, R.id.user_profile_box));
        assertEquals(Collections.singletonList("Local day"), myDates(main));
        IntentForResult started = clickHeader(main);
        assertEquals(300, started.requestCode);
        Registered registered = Robolectric.buildActivity(Registered.class, started.intent).setup().get();

        fill(registered, R.id.registered_old_password, "old");
        fill(registered, R.id.registered_new_password, "new");
        click(registered, R.id.btnChangePass);
        assertEquals("success: Password changed",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The new password is confirmed by logging in to the server directly, bypassing the
        // screens.
        assertTrue(new UserFunctions().loginUser("levi@example.org", "new").has("success"));

        // Logout must report RESULT_OK, clear the stored user and delete every local date before
        // the main activity receives the result.
        click(registered, R.id.btnLogout);
        assertEquals(Activity.RESULT_OK, shadowOf(registered).getResultCode());
        assertFalse(users.isLoggedIn());
        assertEquals(0, new DatesFunctions(main).getDatesCount());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Pending work is settled after the result is delivered, before the header and My dates
        // tab are read.
        Tasks.settle();
        assertEquals(main.getString(R.string.login), text(main, R.id.user_profile_login));
        assertEquals(View.GONE, main.findViewById(R.id.user_profile_box).getVisibility());
        assertTrue(myDates(main).isEmpty());
    }

    /**
     * The server holds "server-1" and the device holds "local-1". After syncing from the drawer,
     * the server must hold the local date and the device must hold both.
     */
    @Test
    public void syncDatesFromDrawerSendsLocalAndStoresServerDates() throws Exception {
        User user = serverUser("Miriam", "miriam@example.org", "pw");
        // Another device already uploaded one date.
        new DatesFunctions().saveDates(Collections.singletonList(date("server-1", "Server day")), user);
        new UserFunctions(RuntimeEnvironment.getApplication()).addUser(user.getName(), user.getEmail(), user.getUid());
        new DatesFunctions(RuntimeEnvironment.getApplication()).save(date("local-1", "Local day"));

        SimpleLuachActivity main = startMain();
        assertEquals(Collections.singletonList("Local day"), myDates(main));
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        // Expanding group 0 reveals its first child, the sync entry. getFlatListPosition turns
        // that child's packed position into the flat index that performItemClick takes.
        drawer.expandGroup(0);
        Tasks.settle();
        int pos = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        assertEquals(main.getString(R.string.syncDates), drawer.getItemAtPosition(pos));
        drawer.performItemClick(null, pos, 0);
        Tasks.settle();

        List<String> ids = new ArrayList<>();
        // Reads back from the server what the sync uploaded for this user.
        JSONArray up = new DatesFunctions().getDates(user).getJSONArray("dates");
        for (int i = 0; i < up.length(); i++) ids.add(up.getJSONObject(i).getString("uniqueId"));
        assertTrue(ids.contains("local-1"));
        List<MyDateItem> local = new ArrayList<>();
        // Two rows means the server's date joined the local one.
        new DatesFunctions(main).createMyDatesList(local, false);
        assertEquals(2, local.size());
        List<String> shown = myDates(main);
        assertTrue(shown.toString(), shown.contains("Server day") && shown.contains("Local day"));

        // A sync started with the activity alone is for the stored user.
        new DatesFunctions().saveDates(Collections.singletonList(date("server-2", "Second server day")), user);
        // Built with the activity alone, without a user, the task must still fetch the second
        // server date, raising the local count to 3.
        new DatesSyncTask(main).execute();
        Tasks.settle();
        new DatesFunctions(main).createMyDatesList(local, false);
        assertEquals(3, local.size());
    }

    @Test
    public void loginWithServerDownReportsOfflineAndSendsNothing() throws Exception {
        int port;
        // Binds a free loopback port and closes it at once, so nothing listens there and
        // connecting fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // Replaces the address set in setUp, so this login targets the closed port.
        System.setProperty("simpleluach.server", "http://127.0.0.1:" + port);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        fill(login, R.id.login_email, "ruth@example.org");
        fill(login, R.id.login_password, "pass1");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.NoConnection), text(login, R.id.login_error));
        assertNull(ShadowDialog.getLatestDialog());   // the login task's progress dialog never opened
        // No JSONParser log entry may start with "request failed", which the test takes to mean no
        // request was sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSONParser"))
            assertFalse(item.msg, item.msg.startsWith("request failed"));
    }

    /**
     * Registers an account on the stub server through UserFunctions and copies back the uniqueId
     * from success.user. Any failure becomes an AssertionError carrying the cause, so a broken
     * seed fails the test at once.
     */
    private static User serverUser(String name, String email, String password) {
        User u = new User();
        u.setName(name);
        u.setEmail(email);
        u.setPassword(password);
        try {
            JSONObject reply = new UserFunctions().registerUser(u).getJSONObject("success").getJSONObject("user");
            u.setUid(reply.getString("uniqueId"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return u;
    }

    /**
     * Only the id and name vary between dates. The timestamp is the current time.
     */
    private static MyDateItem date(String uniqueId, String name) {
        MyDateItem d = new MyDateItem();
        d.setUniqueId(uniqueId);
        d.setName(name);
        d.setNotes("");
        d.setType("birthday");
        d.setGdate("2020-3-8");
        d.setJdate("14 Nissan");
        d.setGdateString("8 April 2020");
        d.setUpdated(System.currentTimeMillis());
        return d;
    }

    /**
     * Settles after setup so whatever the activity starts is finished before the caller asserts.
     */
    private static SimpleLuachActivity startMain() {
        SimpleLuachActivity main = Robolectric.buildActivity(SimpleLuachActivity.class).setup().get();
        Tasks.settle();
        return main;
    }

    /** Shows the My dates tab and returns the names its list holds. */
    private static List<String> myDates(SimpleLuachActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // Switching to page 2 creates or shows that tab, so work it starts is settled before its
        // list is read.
        Tasks.settle();
        List<String> shown = new ArrayList<>();
        // The list is taken from the fragment's static instance; requireView throws if that
        // fragment has no view yet.
        ExpandableListAdapter list = ((ExpandableListView) MyJewishDatesFragment.myJewishDatesFragment
                .requireView().findViewById(R.id.listView)).getExpandableListAdapter();
        for (int g = 0; g < list.getGroupCount(); g++)
            for (int c = 0; c < list.getChildrenCount(g); c++) shown.add(((MyDateItem) list.getChild(g, c)).getName());
        return shown;
    }

    /**
     * Returns the intent the header click started for a result, or null if it started none.
     */
    private static IntentForResult clickHeader(SimpleLuachActivity main) {
        main.findViewById(R.id.user_profile_login_box).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static void fill(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Tasks.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
