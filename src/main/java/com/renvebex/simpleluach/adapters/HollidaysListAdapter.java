/*
 * Feeds an expandable list of holidays grouped under month names. The months list gives the group
 * order, and each name keys its list of HollidayItem rows in the map. A child whose name equals
 * the AddAds string becomes an ad slot that loads a keyword-targeted banner instead of a holiday
 * row. Every group is opened as it is drawn. setData only swaps the two references, so the list
 * shows new data once the adapter's observers are notified.
 */
package com.renvebex.simpleluach.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.items.HollidayItem;

import java.util.List;
import java.util.Map;

public class HollidaysListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Every name in months must map to a non-null list, since getChild and getChildrenCount
     * dereference the lookup directly and would throw NullPointerException.
     */
    private Map<String, List<HollidayItem>> hollidaysCollections;
    private List<String> months;

    public HollidaysListAdapter(Activity context, List<String> months,
                                Map<String, List<HollidayItem>> hollidaysCollections) {
        this.context = context;
        this.hollidaysCollections = hollidaysCollections;
        this.months = months;

    }

    /**
     * Replaces both references as given and notifies no observers.
     */
    public void setData(List<String> months,
                                Map<String, List<HollidayItem>> hollidaysCollections){
        this.hollidaysCollections = hollidaysCollections;
        this.months = months;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: first the month name at groupPosition, then the item at childPosititon
        // in that month's list.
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
        final HollidayItem hollidayItem = (HollidayItem) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();

        // Marker items whose name exactly matches the AddAds string, with case counted, are drawn
        // as ad rows.
        if (hollidayItem.getName().equals(context.getResources().getString(R.string.AddAds))){
            // Both branches inflate a fresh view each time, because the ad and holiday layouts
            // differ and a recycled view could belong to the other kind.
            convertView = inflater.inflate(R.layout.ads_layout, null);
            Button btn = (Button) convertView.findViewById(R.id.cancel_ads);
            // The ad layout's cancel button is hidden in this list.
            if (btn != null)
                btn.setVisibility(View.GONE);

            AdView mAdView = (AdView) convertView.findViewById(R.id.adView);

            if (mAdView != null) {
                // The request carries a fixed set of targeting keywords and is loaded every time
                // the row is built.
                AdRequest adRequest = new AdRequest.Builder()
                        .addKeyword("Jewish")
                        .addKeyword("Kosher")
                        .addKeyword("Judaism")
                        .addKeyword("Israel")
                        .addKeyword("Android")
                        .addKeyword("App")
                        .build();
                mAdView.loadAd(adRequest);
            }
        } else {

            // Ordinary holiday row: the name, the Jewish date and the Gregorian date each go into
            // their own text view.
            convertView = inflater.inflate(R.layout.holliday_child_item, null);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            nameText.setText(hollidayItem.getName());
            TextView jDate = (TextView) convertView.findViewById(R.id.jDate);
            jDate.setText(hollidayItem.getJewishDate());
            TextView gDate = (TextView) convertView.findViewById(R.id.gDate);
            gDate.setText(hollidayItem.getGregorianDate());

        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException if a month in the list has no entry in the map.
        return hollidaysCollections.get(months.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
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
        String monthName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_item,
                    null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.hour);
        item.setText(monthName);
        // group item always show as expanded
        ExpandableListView listView = (ExpandableListView) parent;
        // Runs on every draw, so each month group reopens even after being collapsed.
        listView.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they follow whatever order the current months list has.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
