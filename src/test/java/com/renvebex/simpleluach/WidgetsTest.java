/*
 * Robolectric tests that create each home-screen widget (small and big zmanim, Omer, medium
 * Shabbat) through a shadowed AppWidgetManager and compare the text its provider put into the
 * views with values worked out from the zmanim library or the clock. Before each test the JVM
 * default zone is set to UTC, and afterwards the zone saved at construction is put back. Some
 * tests first write a place into the "simpleluach" preferences, or options into the default
 * preferences, and only then create a widget, so the provider sees them on its update. The nested
 * shadow sends updates addressed to a provider's ComponentName on to that provider's widget ids,
 * which is what lets getViewFor show the provider's output.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.*;
import android.content.ComponentName;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.renvebex.simpleluach.widgets.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ShadowHomeScreen.class)
public class WidgetsTest {
    /** Robolectric's host drops updates sent to a provider's ComponentName, as the providers send them. */
    @Implements(AppWidgetManager.class)
    public static class ShadowHomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Passes the update to the id-array overload with every id of the provider, so a
            // widget made by createWidget receives the RemoteViews its provider sends.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final TimeZone zone = TimeZone.getDefault();

    /** The default place (Tallinn) ends Shabbat before midnight UTC, on Saturday. */
    @Before public void utc() { TimeZone.setDefault(TimeZone.getTimeZone("UTC")); }
    @After public void restore() { TimeZone.setDefault(zone); }

    private View widget(Class<? extends AppWidgetProvider> provider, int layout) {
        // Each call makes a new widget id. The provider therefore runs again with the preferences,
        // default zone and clock in force at that moment.
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        return home.getViewFor(home.createWidget(provider, layout));
    }

    private static String text(View widget, int id) {
        // The cast throws if the id names a view that is not a TextView.
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Stores the chosen place as the location screen does. */
    private static void place(double lat, double lng, String zoneId) {
        // "" + lat writes the double's decimal form, for example 89.9 becomes "89.9". commit
        // writes synchronously, so the values are stored before the next widget is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("simpleluach", 0).edit().putString("lat", "" + lat)
                .putString("lng", "" + lng).putString("timezoneId", zoneId).commit();
    }

    private static String omer(JewishCalendar day) {
        // A day of 0, outside the counting period, gives the no-count sentence; the wording has to
        // match the provider's exactly.
        return day.getDayOfOmer() > 0 ? "Day of Omer: " + day.getDayOfOmer() : "There is no Omer count today.";
    }

    @Test
    public void eachProviderFillsItsViews() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dayMonth = new SimpleDateFormat("dd MMMM");
        // Day as two digits, full month name, a comma and the year; the widget's date text must
        // end with this after a newline.
        String civil = dayMonth.format(now.getTime()) + ", " + now.get(Calendar.YEAR);

        View small = widget(ZmanimWidgetSmallActivity.class, R.layout.widget_small);
        assertTrue(text(small, R.id.widget_dateview).endsWith("\n" + civil));
        // A single zman line: a label with no colon or newline, ": ", a time in H:mm or HH:mm,
        // then one trailing newline.
        assertTrue(text(small, R.id.widget_shabbat_starts).matches("[^:\n]+: \\d{1,2}:\\d\\d\n"));

        View big = widget(ZmanimWidgetBigActivity.class, R.layout.widget);
        assertTrue(text(big, R.id.widget_dateview).endsWith("\n" + civil));
        String list = text(big, R.id.widget_shabbat_starts);
        String masechta = new JewishCalendar(now).getDafYomiBavli().getMasechtaTransliterated();
        // The list opens with an empty line and the Daf Yomi tractate, followed by a space before
        // whatever comes next.
        assertTrue(list, list.startsWith("\nDaf Yomi: " + masechta + " "));
        for (int zman : new int[] {R.string.NetzhaChama, R.string.Chatzot, R.string.Shkiah, R.string.TzethaKochavim})
            assertTrue(list, list.matches("(?s).*\n" + Pattern.quote(app.getString(zman)) + ": \\d{1,2}:\\d\\d\n.*"));

        View omerView = widget(ZmanimWidgetOmerActivity.class, R.layout.widget_omer);
        JewishCalendar day = new JewishCalendar(now); // the count moves on at sunset
        String omerText = text(omerView, R.id.widget_shabbat_starts), today = omer(day);
        day.forward(Calendar.DATE, 1);
        // The provider may have moved on to the next Hebrew day after sunset, so either today's
        // count or tomorrow's is accepted.
        assertTrue(omerText, omerText.equals(today) || omerText.equals(omer(day)));

        View shabbat = widget(ShabbatWidgetMediumActivity.class, R.layout.widget_shabbat_medium);
        Calendar saturday = (Calendar) now.clone();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this lands on the Saturday of the
        // current week. A Wednesday (4) adds 3, and a Saturday adds 0.
        saturday.add(Calendar.DATE, Calendar.SATURDAY - now.get(Calendar.DAY_OF_WEEK));
        assertEquals(dayMonth.format(saturday.getTime()), text(shabbat, R.id.widget_shabbat_ends));
        // The day before that Saturday is the Friday, whose date the start label has to show.
        saturday.add(Calendar.DATE, -1);
        assertEquals(dayMonth.format(saturday.getTime()), text(shabbat, R.id.widget_shabbat_starts));
        assertTrue((text(shabbat, R.id.widget_shabbat_starts_time) + " " + text(shabbat, R.id.widget_shabbat_end_time)).matches("\\d{1,2}:\\d\\d \\d{1,2}:\\d\\d"));
        assertFalse(text(shabbat, R.id.widget_dateview).isEmpty());
    }

    /** At most one pole has a sunrise on any day; at the other the sun neither rises nor sets. */
    @Test
    public void polarDayOrNightFillsEachWidget() {
        Application app = RuntimeEnvironment.getApplication();
        // If 89.9° north has no sunrise today that pole is used, otherwise the south one; by the
        // note above, the chosen place has no sunrise either way.
        place(new ZmanimCalendar(new GeoLocation("", 89.9, 0, 0, TimeZone.getDefault())).getSunrise() == null ? 89.9 : -89.9, 0, "UTC");

        // Even without a sunrise, the small widget still has to show one label with a time.
        assertTrue(text(widget(ZmanimWidgetSmallActivity.class, R.layout.widget_small), R.id.widget_shabbat_starts).matches("[^:\n]+: \\d{1,2}:\\d\\d\n"));
        String list = text(widget(ZmanimWidgetBigActivity.class, R.layout.widget), R.id.widget_shabbat_starts);
        // The sunrise line stays in the list with nothing after its label.
        assertTrue(list, list.contains("\n" + app.getString(R.string.NetzhaChama) + ": \n"));
        // Where the sun does not set, the count cannot move on at sunset, so only today's count is
        // accepted.
        assertEquals(omer(new JewishCalendar(Calendar.getInstance())), text(widget(ZmanimWidgetOmerActivity.class, R.layout.widget_omer), R.id.widget_shabbat_starts));

        for (boolean degrees : new boolean[] {false, true}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Tzeis63Grades", degrees).commit();
            View shabbat = widget(ShabbatWidgetMediumActivity.class, R.layout.widget_shabbat_medium);
            // Runs for both values of the Tzeis63Grades option. The end time is required and the
            // start time may be empty, so "21:14 " also matches.
            assertTrue((text(shabbat, R.id.widget_shabbat_end_time) + " " + text(shabbat, R.id.widget_shabbat_starts_time)).matches("\\d{1,2}:\\d\\d (\\d{1,2}:\\d\\d)?"));
        }
    }

    /** A fresh install stores no zone, so times follow the device's zone at the default place. */
    @Test
    public void withoutStoredZoneTimesFollowTheDevice() {
        // No place has been stored, so the widgets use the default place; the coordinates below
        // are used to compute the expected times in the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Tallinn"));
        ComplexZmanimCalendar tallinn = new ComplexZmanimCalendar(new GeoLocation("", 59.43695, 24.75352, 0, TimeZone.getDefault()));
        SimpleDateFormat time = new SimpleDateFormat("H:mm");
        String list = text(widget(ZmanimWidgetBigActivity.class, R.layout.widget), R.id.widget_shabbat_starts);
        assertTrue(list, list.contains("\n" + RuntimeEnvironment.getApplication().getString(R.string.NetzhaChama) + ": " + time.format(tallinn.getSunrise()) + "\n"));

        Calendar friday = Calendar.getInstance();
        // FRIDAY is 6, so a Saturday steps back 1 and a Monday (2) steps forward 4.
        friday.add(Calendar.DATE, Calendar.FRIDAY - friday.get(Calendar.DAY_OF_WEEK));
        tallinn.setCalendar(friday);
        assertEquals(time.format(tallinn.getCandleLighting()), text(widget(ShabbatWidgetMediumActivity.class, R.layout.widget_shabbat_medium), R.id.widget_shabbat_starts_time));
    }

    /** On the equator at 7:15 sun time the sun is up and the MGA shema deadline is the next zman. */
    @Test
    public void smallWidgetShowsTheEarlierShemaDeadline() {
        Calendar utc = Calendar.getInstance();
        // Each hour of UTC is 15° of longitude, and the +540 and %360 then -180 wrap the result
        // into [-180, 180). Example: at 10:00 UTC, (7.25 − 10) × 15 = −41.25; adding 540 gives
        // 498.75, %360 gives 138.75, and −180 gives −41.25.
        double lng = ((7.25 - utc.get(Calendar.HOUR_OF_DAY) - utc.get(Calendar.MINUTE) / 60.0) * 15 % 360 + 540) % 360 - 180;
        // The whole-hour zone nearest the longitude: −41.25 / 15 = −2.75, which rounds to −3, and
        // %+03d formats it as "GMT-03:00".
        TimeZone there = TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.round(lng / 15)));
        place(0, lng, there.getID());
        ComplexZmanimCalendar equator = new ComplexZmanimCalendar(new GeoLocation("", 0, lng, 0, there));
        // The expected zman is computed for the current date as seen in that zone, not in UTC.
        equator.setCalendar(Calendar.getInstance(there));
        SimpleDateFormat time = new SimpleDateFormat("H:mm");
        time.setTimeZone(there);
        // The small widget has to show exactly this line and nothing else.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SofzmanKriyatShmaMA) + ": " + time.format(equator.getSofZmanShmaMGA()) + "\n",
                text(widget(ZmanimWidgetSmallActivity.class, R.layout.widget_small), R.id.widget_shabbat_starts));
    }

    /** The Shabbat widget counts the week where the stored place is, a day away from UTC. */
    @Test
    public void shabbatWidgetTakesThePlaceWeek() {
        // From 12:00 UTC onward GMT+12 is already on the next date, and before 12:00 GMT-12 is
        // still on the previous one. Either way the place's date differs from UTC's by one day.
        boolean ahead = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
        TimeZone there = TimeZone.getTimeZone(ahead ? "GMT+12:00" : "GMT-12:00");
        // Longitudes of ±179° lie next to the date line, on the side that matches the chosen zone.
        place(0, ahead ? 179 : -179, there.getID());
        Calendar saturday = Calendar.getInstance(there);
        // The Saturday is counted from the date at the place, not from UTC.
        saturday.add(Calendar.DATE, Calendar.SATURDAY - saturday.get(Calendar.DAY_OF_WEEK));
        SimpleDateFormat dayMonth = new SimpleDateFormat("dd MMMM");
        dayMonth.setTimeZone(there);

        View shabbat = widget(ShabbatWidgetMediumActivity.class, R.layout.widget_shabbat_medium);
        assertEquals(dayMonth.format(saturday.getTime()), text(shabbat, R.id.widget_shabbat_ends));
        saturday.add(Calendar.DATE, -1);
        assertEquals(dayMonth.format(saturday.getTime()), text(shabbat, R.id.widget_shabbat_starts));
        String parsha = text(shabbat, R.id.widget_dateview);
        TimeZone.setDefault(there); // the same week seen from a device in the place's zone
        // The parsha text computed with the device in UTC has to match the one computed with the
        // device in the place's own zone.
        assertEquals(text(widget(ShabbatWidgetMediumActivity.class, R.layout.widget_shabbat_medium), R.id.widget_dateview), parsha);
    }

    /** The offset override left empty keeps the zone, as the big and Shabbat widgets do. */
    @Test
    public void emptyOverrideOffsetKeepsTheZone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("timezoneOverride", true).putString("timeZoneOffset", "").commit();
        assertTrue(text(widget(ZmanimWidgetSmallActivity.class, R.layout.widget_small), R.id.widget_shabbat_starts).matches("[^:\n]+: \\d{1,2}:\\d\\d\n"));
        assertTrue(text(widget(ZmanimWidgetOmerActivity.class, R.layout.widget_omer), R.id.widget_shabbat_starts).matches("Day of Omer: \\d+|There is no Omer count today\\."));
    }
}
