/*
 * Runs three Robolectric scenarios against real activities: the compass asking for location and
 * then turning its dial and arrow from an orientation reading and a stubbed GPS location; the info
 * screen that the main activity opens on its eleventh resume and stops opening after its skip
 * path; and push handling, from building a notification to a broadcast that recolours the main
 * screen. Each scenario puts the shadow sensors, permissions, locations or push factory in place
 * before building the activity that should see them.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.*;
import android.location.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pushwoosh.PushManager;
import com.pushwoosh.notification.PushData;
import com.renvebex.simpleluach.notifications.NotificationFactory;
import com.renvebex.simpleluach.promotion.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * Reads the end angle of the animation currently set on the view with the given id, through
     * its private mToDegrees field. It throws if the view has no animation, so call it only after
     * a sensor event has started a rotation.
     */
    private static float turn(CompassActivity compass, int id) {
        return ReflectionHelpers.getField(compass.findViewById(id).getAnimation(), "mToDegrees");
    }

    @Test
    public void compassAsksForPermissionThenTurnsTowardJerusalem() {
        Application app = RuntimeEnvironment.getApplication();
        // The orientation sensor is registered with the shadow manager before any compass activity
        // is built, so it is present when the activity looks it up.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);

        // The first build runs with no location permission granted; exactly one request is
        // expected, with code 1, for fine location only.
        ShadowActivity.PermissionsRequest asked = shadowOf(Robolectric.buildActivity(CompassActivity.class).setup().get()).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);

        // After the grant, an enabled GPS provider with a last known location lets a second, fresh
        // compass activity read the position without asking again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location north = new Location(LocationManager.GPS_PROVIDER); // due north of Jerusalem: bearing 180
        north.setLatitude(41.0);
        north.setLongitude(35.2323198);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, north);
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // Heading 100.4 is shown as 100.0, so the fraction is dropped. The dial turns by minus the
        // heading, giving -100. The arrow turns by bearing minus heading, 180 - 100 = 80, so on
        // the turned dial it still points toward Jerusalem.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[] {100.4f, 0f, 0f}).build());
        assertEquals("Heading: 100.0 degrees", ((TextView) compass.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals(-100f, turn(compass, R.id.imageViewCompass), 0.01f);
        assertEquals(80f, turn(compass, R.id.imageViewArrow), 0.01f);
    }

    /**
     * Drains the activity's started-intent queue until it finds an intent addressed to
     * InfoActivity. Intents it passes over are consumed, so each call sees only starts made since
     * the previous call. Returns null when no such intent is found.
     */
    private static Intent infoStarted(ShadowActivity main) {
        for (Intent i; (i = main.getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(InfoActivity.class.getName()))
                return i;
        return null;
    }

    @Test
    public void eleventhResumeShowsInfoUntilDontShowAgain() {
        Tasks.install();
        // setup counts as the first resume, so the loop below counts from 2.
        ActivityController<SimpleLuachActivity> main = Robolectric.buildActivity(SimpleLuachActivity.class).setup();
        Tasks.settle();
        // Resumes 2 to 10 start no info screen; the eleventh, below, must start one.
        for (int resume = 2; resume <= 10; resume++)
            assertNull("resume " + resume, infoStarted(shadowOf(main.pause().resume().get())));
        Intent info = infoStarted(shadowOf(main.pause().resume().get()));
        assertNotNull(info);

        // The info screen is built from the intent the main screen started, so any extras that
        // intent carried reach it.
        InfoActivity screen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        Tasks.settle();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The sliding tab strip's first child holds one view per tab, in pager order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.sliding_tabs)).getChildAt(0);
        int[] titles = {R.string.subscriptionManager, R.string.Rate, R.string.donations, R.string.Log, R.string.About};
        assertEquals(5, tabs.getChildCount());
        // For each of the five titles in order, clicking tab i must move the pager to page i.
        for (int i = 0; i < 5; i++) {
            assertEquals(screen.getString(titles[i]), ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            Tasks.settle();
            assertEquals(i, pager.getCurrentItem());
        }
        // Skip then cancel must finish the screen and store the current version code under
        // skipMessageCode, which is read back with default 0.
        screen.findViewById(R.id.skip).performClick();
        screen.findViewById(R.id.buttonCancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(BuildConfig.VERSION_CODE, screen.getSharedPreferences("simpleluach", 0).getInt("skipMessageCode", 0));

        // With the version code stored, eleven more resumes, enough to pass the earlier threshold,
        // must start nothing.
        for (int resume = 1; resume <= 11; resume++)
            assertNull("skipped, resume " + resume, infoStarted(shadowOf(main.pause().resume().get())));
    }

    @Test
    public void pushBuildsNotificationAndColoursMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationFactory factory = new NotificationFactory();
        // The factory is registered with the push manager and then called directly, so the test
        // sees the notification it returns.
        PushManager.getInstance(app).setNotificationFactory(factory);
        Bundle push = new Bundle();
        push.putString("header", "<b>Chanukah</b>");
        push.putString("title", "Light the candles");
        push.putString("url", "https://example.com/chanukah");
        // The header's bold markup is dropped from the title. The title text becomes both the
        // notification text and the first action's label, and the url becomes that action's intent
        // data.
        Notification n = factory.onGenerateNotification(new PushData(push));
        assertEquals("Chanukah", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Light the candles", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Light the candles", n.actions[0].title.toString());
        assertEquals(Uri.parse("https://example.com/chanukah"), shadowOf(n.actions[0].actionIntent).getSavedIntent().getData());
        // Without a url, the first action opens the main activity instead.
        push.remove("url");
        Intent opens = shadowOf(factory.onGenerateNotification(new PushData(push)).actions[0].actionIntent).getSavedIntent();
        assertEquals(SimpleLuachActivity.class.getName(), opens.getComponent().getClassName());

        Tasks.install();
        SimpleLuachActivity main = Robolectric.buildActivity(SimpleLuachActivity.class).setup().get();
        Tasks.settle();
        // The action is the package name plus .action.PUSH_MESSAGE_RECEIVE, and the JSON payload
        // carries the colour under u as r, g and b.
        Intent message = new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
        message.putExtra("pw_data_json_string", "{\"title\":\"Shabbat\",\"u\":{\"r\":10,\"g\":120,\"b\":200}}");
        app.sendBroadcast(message);
        // Idling the main looper delivers the broadcast before the background is read; rgb(10,
        // 120, 200) must end up as the content view's ColorDrawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.rgb(10, 120, 200), ((ColorDrawable) main.findViewById(android.R.id.content).getBackground()).getColor());
    }
}
