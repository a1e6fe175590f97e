/*
 * Builds the main activity once and checks what its first screen must hold: a navigation drawer
 * with groups, a settings array whose first entry is the settings label, a four-page pager whose
 * titles run from today to Holidays, and a Jewish date matching today's or tomorrow's calendar.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void mainScreenShowsDrawerTabsAndTodaysJewishDate() {
        Tasks.install();
        SimpleLuachActivity activity = Robolectric.buildActivity(SimpleLuachActivity.class).setup().get();
        Tasks.settle();

        ExpandableListView drawer = activity.findViewById(R.id.left_drawer);
        assertTrue(drawer.getExpandableListAdapter().getGroupCount() > 0);
        String[] settingsItems = activity.getResources().getStringArray(R.array.settings_nav_items);
        assertEquals(activity.getString(R.string.settings), settingsItems[0]);

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Only the two end titles, pages 0 and 3, are checked.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.today), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.Holidays), pager.getAdapter().getPageTitle(3));

        // After sunset the tab shows the coming Jewish day.
        JewishCalendar today = new JewishCalendar();
        // Tomorrow is one civil day ahead; either date is accepted because the test does not
        // control the clock relative to sunset.
        JewishCalendar tomorrow = new JewishCalendar();
        tomorrow.forward(java.util.Calendar.DATE, 1);
        String shown = ((TextView) activity.findViewById(R.id.jewishDay)).getText() + " "
                + ((TextView) activity.findViewById(R.id.jewishYear)).getText();
        // The failure message is the text shown: day and year joined by one space.
        assertTrue(shown, shown.equals(today.getJewishDayOfMonth() + " " + today.getJewishYear())
                || shown.equals(tomorrow.getJewishDayOfMonth() + " " + tomorrow.getJewishYear()));
    }
}
