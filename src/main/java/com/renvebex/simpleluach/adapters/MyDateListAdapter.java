/*
 * Lists a user's dates in an expandable list grouped by month. Each group key is an Integer equal
 * to year * 100 + month and maps to that month's MyDateItem list. Group headers decode the key
 * into a month name from the default locale plus the year, and every group is opened as it is
 * drawn. Child rows show the name, the Gregorian and Jewish dates, an icon found by resource name
 * from the item type, and the day of month padded to two digits.
 */
package com.renvebex.simpleluach.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.MyDateItem;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MyDateListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private Map<Integer, List<MyDateItem>> hollidaysCollections;
    private List<Integer> months;
    /**
     * Month names for the default locale, indexed from 0 for January, so the month part of a group
     * key is read as a zero-based month.
     */
    private String[] monthsHash;
    /**
     * Used to turn an icon name built from the item type into a drawable resource id.
     */
    private Helpers helpers;

    public MyDateListAdapter(Activity context, List<Integer> months,
                             Map<Integer, List<MyDateItem>> hollidaysCollections) {
        this.context = context;
        this.hollidaysCollections = hollidaysCollections;
        this.months = months;
        monthsHash = new DateFormatSymbols().getMonths();
        helpers = new Helpers(context);

    }

    /**
     * Replaces both references as given and notifies no observers.
     */
    public void setData(List<Integer> months,
                        Map<Integer, List<MyDateItem>> hollidaysCollections){
        this.hollidaysCollections = hollidaysCollections;
        this.months = months;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return hollidaysCollections.get(months.get(groupPosition)).get(
                childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final MyDateItem myDateItem = (MyDateItem) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();

        // Rows are reused because all children share my_date_item, and every field is rewritten
        // below, so no value from another item remains.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.my_date_item, null);

        }
        TextView nameText = (TextView) convertView.findViewById(R.id.txtName);
        nameText.setText(myDateItem.getName());
        TextView gDateText = (TextView) convertView.findViewById(R.id.txtGregorianDate);
        gDateText.setText(myDateItem.getGdateString());
        TextView jDateTextfrom = (TextView) convertView.findViewById(R.id.txtJewishDate);
        jDateTextfrom.setText(myDateItem.getJdate());
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // The icon name is "ic_" followed by the item's type, so an item of type t looks up the
        // drawable named ic_t.
        icon.setImageResource(helpers.getDrawableByName("ic_" + myDateItem.getType()));
        TextView DateText = (TextView) convertView.findViewById(R.id.gDate);
        // Day of month padded to two digits: the 7th becomes "07", while the 15th stays "15".
        String date = "" + myDateItem.getCalendar().get(Calendar.DAY_OF_MONTH);
        if (myDateItem.getCalendar().get(Calendar.DAY_OF_MONTH) < 10){
            date = "0" + myDateItem.getCalendar().get(Calendar.DAY_OF_MONTH);
        }

        DateText.setText( date);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return hollidaysCollections.get(months.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the encoded Integer key, not display text; getGroupView decodes it.
        return months.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return months.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Integer date = (Integer) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_item,
                    null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.hour);
        // group key is encoded as year * 100 + month
        int month = date % 100;
        // Example: key 201503 gives month 3 and year (201503 - 3) / 100 = 2015; month 3 indexes
        // monthsHash directly, so it shows the fourth name, which is April with English month
        // names.
        int year = (date - month) /100;
        item.setText(monthsHash[ month ] + " " + year);

        // group item always show as expanded
        ExpandableListView listView = (ExpandableListView) parent;
        // Runs on every draw, so each month group reopens even after being collapsed.
        listView.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions in the current months list.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
