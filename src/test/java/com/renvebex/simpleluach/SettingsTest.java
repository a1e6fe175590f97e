/*
 * One Robolectric test that opens settings from the main activity's drawer and checks the
 * preference screen holds every key in KEYS. It then clicks one row and goes back. After the
 * result returns, the main activity must redraw the month grid with the other civil-date order and
 * schedule alarms again. fifteenth reads the grid's adapter before and after, so a changed text
 * shows the redraw happened.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvebex.simpleluach.fragments.SettingsFragment;
import com.renvebex.simpleluach.items.CalendarItem;
import com.renvebex.simpleluach.receivers.ShacharitAlertReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Every one of these keys must resolve to a preference on the settings screen.
     */
    private static final String[] KEYS = {"24h", "AmericanMonthDay", "timezoneOverride", "timeZoneOffset",
            "IsraelHollidays", "IsraelParsha", "Tzeis63Grades", "candleLightTime", "localeName", "nearesSynagogues",
            "time_remind", "pref_shacharit", "pref_shema", "pref_mincha_gdola", "pref_mincha_ktana", "pref_tehilim",
            "pref_arvit", "pref_candle_lighting", "pref_omer", "pref_rosh_chodesh", "pref_kidush_levana_earliest",
            "pref_kidush_levana_latest"};

    /** The civil date shown on the 15th of the calendar's month. */
    private static String fifteenth(SimpleLuachActivity main) {
        // The grid's adapter items are CalendarItem objects, one per shown cell.
        GridView grid = main.findViewById(R.id.calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CalendarItem day = (CalendarItem) grid.getAdapter().getItem(i);
            // The grid also shows days from neighbouring months, so only a current-month cell
            // numbered 15 counts.
            if (day.getCurrentMonth() && day.getDay() == 15) return day.getCivilDate();
        }
        throw new AssertionError("no 15th");
    }

    @Test
    public void changedSettingRedrawsTheCalendarAndSetsAlarmsAgain() {
        Tasks.install();
        SimpleLuachActivity main = Robolectric.buildActivity(SimpleLuachActivity.class).setup().get();
        Tasks.settle();
        // Before the change, the day comes first, as in "15.…".
        assertTrue(fifteenth(main).startsWith("15."));

        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        ExpandableListAdapter items = drawer.getExpandableListAdapter();
        // Every group and child of the drawer is searched for the settings label.
        for (int g = 0; g < items.getGroupCount(); g++)
            for (int c = 0; c < items.getChildrenCount(g); c++)
                if (main.getString(R.string.settings).equals(items.getChild(g, c))) {
                    // The group must be expanded, or its child has no flat list position to click.
                    drawer.expandGroup(g);
                    drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                }
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code lets the main activity recognise the return from settings.
        assertEquals(SimpleLuachActivity.REQUEST_PREFERENCES_CHANGED, started.requestCode);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        Tasks.settle();
        SettingsFragment screen = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
        for (String key : KEYS) assertNotNull(key, screen.findPreference(key));
        RecyclerView rows = screen.getListView();
        // The list holds three rows beyond the keyed preferences.
        assertEquals(KEYS.length + 3, rows.getAdapter().getItemCount());
        // Clicking the row at adapter position 2 is what flips the civil-date order, as the later
        // check of the fifteenth shows.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Going back finishes settings with RESULT_OK.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // The loop that follows removes each already scheduled alarm, so the later scan sees only
        // alarms set after the result arrives.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        while (alarms.getNextScheduledAlarm() != null) ;
        // Handing the result to main triggers the redraw and the alarm setup; null data is enough
        // here.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        Tasks.settle();
        // Now the day comes last, as in "….15".
        assertTrue(fifteenth(main).endsWith(".15"));
        boolean shacharit = false;
        // Any scheduled PendingIntent aimed at ShacharitAlertReceiver counts.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            shacharit |= shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(ShacharitAlertReceiver.class.getName());
        assertTrue(shacharit);
    }
}
