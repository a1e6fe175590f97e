/*
 * Robolectric tests for the reminder alarms. AlarmsHelper.setAlarms must schedule exactly one
 * future alarm per receiver, even when called twice. Each alarm, when fired, must post a
 * notification whose id and title are its string resource and schedule the next alarm. Turning
 * "pref_omer" off must drop only the Omer alarm. A second test checks that the Omer alarm falls on
 * the evening that begins the next count.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.renvebex.simpleluach.helpers.AlarmsHelper;
import com.renvebex.simpleluach.receivers.*;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * Kept parallel to TITLES: index i pairs a receiver with the string resource used as its
     * notification's id and title.
     */
    private static final Class<?>[] RECEIVERS = {ShacharitAlertReceiver.class, ShemaAlertReceiver.class,
            MinchaGdolaAlertReceiver.class, MinchaKtanaAlertReceiver.class, ArvitAlertReceiver.class,
            CandleLightingAlertReceiver.class, OmerAlertReceiver.class, RoshChodeshAlertReceiver.class,
            KidushLevanaEarliestAlertReceiver.class, KidushLevanaLatestAlertReceiver.class, TehilimAlertReceiver.class};
    private static final int[] TITLES = {R.string.Sofzmantefila, R.string.Shema, R.string.MinchaGdola,
            R.string.MinchaKtana, R.string.Arvit, R.string.LightingCandles, R.string.SfiratAOmer,
            R.string.RoshChodesh, R.string.KidushLevanaEarliest, R.string.KidushLevanaLatest, R.string.Chatzot};

    /**
     * Finds the alarm whose saved intent targets the receiver class; it returns null if there is
     * none and fails if there are two.
     */
    private static ScheduledAlarm alarmFor(ShadowAlarmManager alarms, Class<?> receiver) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                assertNull("one alarm per receiver", found);
                found = a;
            }
        }
        return found;
    }

    @Test
    public void enabledAlarmsAreScheduledFireTheirNotificationAndReschedule() {
        Application app = RuntimeEnvironment.getApplication();
        // The 15 set here must come back in the Shema text through alarmTimeRemind.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("time_remind", "15").commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        AlarmsHelper.setAlarms(app);
        // A second call must replace the alarms rather than add to them, so the count still equals
        // RECEIVERS.length.
        AlarmsHelper.setAlarms(app);
        assertEquals(RECEIVERS.length, alarms.getScheduledAlarms().size());
        long now = Calendar.getInstance().getTimeInMillis();
        for (int i = 0; i < RECEIVERS.length; i++) {
            ScheduledAlarm alarm = alarmFor(alarms, RECEIVERS[i]);
            assertTrue(RECEIVERS[i].getSimpleName() + " set ahead", alarm != null && alarm.triggerAtTime > now);

            alarms.fireAlarm(alarm);
            // Running the main looper lets the fired broadcast reach its receiver before the
            // notification is read.
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm).getNotification(TITLES[i]);
            assertNotNull(RECEIVERS[i].getSimpleName() + " notifies", n);
            assertEquals(app.getString(TITLES[i]), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertNotNull(RECEIVERS[i].getSimpleName() + " schedules the next", alarmFor(alarms, RECEIVERS[i]));
        }
        String shema = shadowOf(nm).getNotification(R.string.Shema).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertEquals(app.getString(R.string.alarmTimeRemind, 15), shema);

        // With the Omer preference off, a fresh setAlarms must leave no Omer alarm and one alarm
        // fewer in all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_omer", false).commit();
        AlarmsHelper.setAlarms(app);
        assertNull(alarmFor(alarms, OmerAlertReceiver.class));
        assertEquals(RECEIVERS.length - 1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void omerAlarmIsForTheEveningOfTheComingCount() {
        Application app = RuntimeEnvironment.getApplication();
        // A place on the equator where it is mid-morning now, before this evening's tzais.
        int hours = Math.floorMod(22 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24) - 12;
        // Formats as "GMT+7" or "GMT-12", with an explicit sign even for zero.
        TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+d", hours));
        app.getSharedPreferences("simpleluach", 0).edit().putString("lat", "0").putString("lng", String.valueOf(15 * hours))
                .putString("timezoneId", zone.getID()).commit();
        new AlarmsHelper(app).setOmerAlarm();

        Calendar fires = Calendar.getInstance(zone);
        fires.setTimeInMillis(alarmFor(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)), OmerAlertReceiver.class).triggerAtTime);
        JewishCalendar night = new JewishCalendar(fires);
        night.forward(Calendar.DATE, 1);   // the Jewish day that begins that evening
        // getDayOfOmer is -1 outside the count, so the next count is then day 1. Otherwise the
        // next count is today's count plus one.
        int today = new JewishCalendar(Calendar.getInstance(zone)).getDayOfOmer();
        int count = today == -1 ? 1 : today + 1;
        // After day 49 there is no next count, so nothing is asserted.
        if (count < 50) assertEquals(count, night.getDayOfOmer());
    }
}
