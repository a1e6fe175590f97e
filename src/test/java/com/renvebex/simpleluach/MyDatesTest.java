/*
 * Robolectric tests of the personal-dates tab of the main activity. They cover adding a date
 * through the add screen, editing it and trashing it by long press, the subscription prompt shown
 * when five dates are already stored, and the yearly list of an opened date. Each test either
 * calls openMyDatesTab first or stores dates with saveDate and then calls it. openMyDatesTab
 * leaves main, tab and list pointing at the third page's fragment. Tasks.settle follows every
 * action that may start background work or post to the main looper, so assertions read the
 * finished state.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.renvebex.simpleluach.fragments.MyJewishDatesFragment;
import com.renvebex.simpleluach.functions.DatesFunctions;
import com.renvebex.simpleluach.items.HollidayItem;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.purchases.PurchaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyDatesTest {
    /**
     * Set only by openMyDatesTab; shownDate, saveAndReturn and longPressFirstDate all read these
     * fields, so that method must run first.
     */
    private SimpleLuachActivity main;
    private View tab;
    private ExpandableListView list;

    private void openMyDatesTab() {
        // The executor must be replaced before the activity is built, or the tasks it starts
        // during setup would not be tracked by settle.
        Tasks.install();
        main = Robolectric.buildActivity(SimpleLuachActivity.class).setup().get();
        Tasks.settle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        Tasks.settle();
        // Of all attached fragments, only the one that is a MyJewishDatesFragment supplies the
        // tab's root view.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MyJewishDatesFragment) tab = f.getView();
        // The two loops after this empty the queues of activities started during startup, so later
        // getNextStarted… calls return only what the test itself started.
        list = tab.findViewById(R.id.listView);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    /**
     * Group is the month header's index and child the position of a date under it; this adapter's
     * children are MyDateItem objects.
     */
    private MyDateItem shownDate(int group, int child) {
        return (MyDateItem) list.getExpandableListAdapter().getChild(group, child);
    }

    /** Saves the add/edit screen started for the result and hands its result back to the main screen. */
    private void saveAndReturn(ShadowActivity.IntentForResult started, AddDateActivity add) {
        // The add screen's own FAB saves; it must then be finishing with RESULT_OK, otherwise main
        // would receive nothing worth checking.
        add.findViewById(R.id.myFAB).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The original request intent is passed back so main's result handling matches it to the
        // request it made, then settle lets the list reload.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        Tasks.settle();
    }

    /**
     * Visible child 0 is the month header and child 1 the first date row. The long press opens a
     * list dialog whose item 0 is Edit and item 1 is Delete, and choice picks between them.
     */
    private void longPressFirstDate(int choice) {
        list.getChildAt(1).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(main.getString(R.string.Edit), items.getAdapter().getItem(0));
        assertEquals(main.getString(R.string.Delete), items.getAdapter().getItem(1));
        items.performItemClick(null, choice, choice);
        Tasks.settle();
    }

    @Test
    public void addedDateIsListedUnderItsMonthThenEditedAndTrashedByLongPress() {
        openMyDatesTab();
        tab.findViewById(R.id.myFAB).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        AddDateActivity add = Robolectric.buildActivity(AddDateActivity.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.name)).setText("Grandfather");
        ((EditText) add.findViewById(R.id.notes)).setText("Kaddish");
        ((Spinner) add.findViewById(R.id.type)).setSelection(2);
        // This button opens a DatePickerDialog, which becomes the latest dialog read on the next
        // line.
        add.findViewById(R.id.button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.APRIL is 3 because months count from zero, which is why the saved civil date
        // later reads 2000-3-15.
        picker.updateDate(2000, Calendar.APRIL, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tasks.settle();
        ((CheckBox) add.findViewById(R.id.afterSunset)).performClick();
        // After sunset on 15 April 2000 is already 11 Nissan.
        assertEquals("11 Nissan, 5760\n15 April, 2000", ((TextView) add.findViewById(R.id.date)).getText().toString());
        saveAndReturn(started, add);

        // One stored date gives exactly one month group.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        MyDateItem date = shownDate(0, 0);
        // The fields are joined with a bar so a single comparison checks them all. Spinner
        // position 2 gave type yahrzeit, and the after-sunset box gave true.
        assertEquals("Grandfather|Kaddish|yahrzeit|2000-3-15|11 Nissan|true", date.getName() + "|" + date.getNotes() + "|"
                + date.getType() + "|" + date.getGdate() + "|" + date.getJdate() + "|" + date.getIsAfterSunset());
        // getCalendar holds the next anniversary, so it must fall after now and before the same
        // moment a year ahead.
        Calendar inAYear = Calendar.getInstance();
        inAYear.add(Calendar.YEAR, 1);
        assertTrue(date.getCalendar().after(Calendar.getInstance()) && date.getCalendar().before(inAYear));
        // The header row shows the month and year of that next anniversary, formatted with the
        // default locale's "MMMM yyyy".
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(date.getCalendar().getTime()),
                ((TextView) list.getChildAt(0).findViewById(R.id.hour)).getText().toString());
        assertEquals("Grandfather", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString());

        // Choice 0 is Edit, which opens the add screen again under request code 102, prefilled
        // with the stored date.
        longPressFirstDate(0);
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        add = Robolectric.buildActivity(AddDateActivity.class, started.intent).setup().get();
        EditText name = add.findViewById(R.id.name);
        assertTrue(name.getText().toString().equals("Grandfather") && ((CheckBox) add.findViewById(R.id.afterSunset)).isChecked());
        name.setText("Grandpa");
        saveAndReturn(started, add);
        // Still one group after saving, so the edit replaced the date rather than adding a second
        // one.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        date = shownDate(0, 0);
        assertEquals("Grandpa|Kaddish|11 Nissan", date.getName() + "|" + date.getNotes() + "|" + date.getJdate());

        // Choice 1 is Delete, which empties the shown list.
        longPressFirstDate(1);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        List<MyDateItem> all = new ArrayList<>();
        // With true the list still returns the deleted date, flagged as trash, so deleting marks
        // the date instead of removing it.
        new DatesFunctions(main).createMyDatesList(all, true);
        assertTrue(all.size() == 1 && all.get(0).getTrash());
    }

    /**
     * Stores a date directly through DatesFunctions, with no screen involved. The name doubles as
     * the unique id, so different names give different records. The month in gdate counts from
     * zero, as in the other dates here.
     */
    private static void saveDate(String name, String gdate) {
        MyDateItem d = new MyDateItem();
        d.setName(name);
        d.setNotes("Notes");
        d.setType("event");
        d.setGdate(gdate);
        d.setJdate("");
        d.setGdateString("");
        d.setUniqueId(name);
        d.setUpdated(1L);
        new DatesFunctions(RuntimeEnvironment.getApplication()).save(d);
    }

    @Test
    public void sixthDateWithoutSubscriptionOpensTheSubscriptionPrompt() {
        // Stores January 1 to 5, 2001, so five dates already exist before the tab opens.
        for (int i = 1; i <= 5; i++) saveDate("Date " + i, "2001-0-" + i);
        openMyDatesTab();
        tab.findViewById(R.id.myFAB).performClick();
        Tasks.settle();
        // With five dates and no subscription, the FAB starts no add screen and shows the
        // subscription dialog instead.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.NeedToSubscribe), shadowOf(prompt).getTitle().toString());
        // Its positive button leads to PurchaseActivity, started without a result request.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tasks.settle();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedDateShowsItsNextAnniversariesAndMoreOnScroll() throws Exception {
        // Month 5 counts from zero, so this is 10 June 1990, matching the GregorianCalendar(1990,
        // 5, 10) built below.
        saveDate("Wedding", "1990-5-10");
        openMyDatesTab();
        // Flat position 1 is the first date row under the month header; clicking it opens
        // MyDateItemActivity with request code 102.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        MyDateItemActivity item = Robolectric.buildActivity(MyDateItemActivity.class, started.intent).setup().get();
        Tasks.settle();
        assertEquals("Wedding", ((TextView) item.findViewById(R.id.txtName)).getText().toString());
        ListView years = item.findViewById(R.id.listView);
        int shown = years.getAdapter().getCount();
        // The first load must show at least nine years.
        assertTrue(shown >= 9);
        JewishCalendar saved = new JewishCalendar(new GregorianCalendar(1990, 5, 10));
        // Each row's name holds the month and year and its Gregorian date the day, so together
        // they parse back to a full civil date.
        SimpleDateFormat rowDate = new SimpleDateFormat("MMMM yyyy dd");
        for (int i = 0; i < shown; i++) {
            HollidayItem row = (HollidayItem) years.getAdapter().getItem(i);
            JewishCalendar j = new JewishCalendar(rowDate.parse(row.getName() + " " + row.getGregorianDate()));
            // Every row must fall on the same Hebrew day and month as the saved date, with only
            // the Hebrew year shown in the row's Jewish date.
            assertEquals(saved.getJewishDayOfMonth(), j.getJewishDayOfMonth());
            assertEquals(saved.getJewishMonth(), j.getJewishMonth());
            assertEquals(String.valueOf(j.getJewishYear()), row.getJewishDate());
        }
        // Scrolling five list heights reaches the end of the loaded rows, which makes the screen
        // load more years.
        for (int i = 0; i < 5; i++) years.scrollListBy(years.getHeight());
        Tasks.settle();
        assertTrue(years.getAdapter().getCount() > shown);
        // The list keeps its place as the new rows come in.
        assertTrue(years.getFirstVisiblePosition() > 0);
    }
}
