/*
 * Feeds an expandable list of time entries grouped under header strings. The times list gives the
 * group order, and each header keys its ZmanimItem list in the map. A child named with the AddAds
 * string becomes a banner ad row whose keywords come from a string-array resource. Other children
 * show a name and a time, on a yellow background for candle-lighting entries and a white one
 * otherwise. Every group is opened as it is drawn.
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
import com.renvebex.simpleluach.items.ZmanimItem;

import java.util.List;
import java.util.Map;

public class ZmanimListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Every header in times must map to a non-null list, since getChild and getChildrenCount
     * dereference the lookup directly.
     */
    private Map<String, List<ZmanimItem>> zmanimCollections;
    private List<String> times;

    public ZmanimListAdapter(Activity context, List<String> times,
                             Map<String, List<ZmanimItem>> zmanimCollections) {
        this.context = context;
        this.zmanimCollections = zmanimCollections;
        this.times = times;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: first the header at groupPosition, then the entry at childPosititon in
        // that header's list.
        return zmanimCollections.get(times.get(groupPosition)).get(
                childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ZmanimItem zmanimItem = (ZmanimItem) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();

        // Exact, case-sensitive match on the AddAds string marks an item as an ad slot.
        if (zmanimItem.getName().equals(context.getResources().getString(R.string.AddAds))){
            // A fresh view is inflated in both branches because the ad and time layouts differ, so
            // a recycled view could belong to the other kind.
            convertView = inflater.inflate(R.layout.ads_layout, null);
            Button btn = (Button) convertView.findViewById(R.id.cancel_ads);
            if (btn != null)
                btn.setVisibility(View.GONE);
            AdView mAdView = (AdView) convertView.findViewById(R.id.adView);

            if (mAdView != null) {
                AdRequest.Builder builder = new AdRequest.Builder();
                // Keywords are read from the ads_keywords resource each time; builder is
                // reassigned for each keyword, and an empty array builds a request with no
                // keywords.
                String keywords[]= context.getResources().getStringArray(R.array.ads_keywords);
                for (String keyword: keywords){
                    builder = builder.addKeyword(keyword);
                }
                AdRequest adRequest = builder.build();
                mAdView.loadAd(adRequest);
            }
        } else {

            // Candle-lighting entries get a yellow background and all other entries a white one.
            convertView = inflater.inflate(R.layout.child_item, null);
            if (zmanimItem.isCandleLighting())
                convertView.setBackgroundResource(R.color.yellow);
            else
                convertView.setBackgroundResource(R.color.white);

            TextView item = (TextView) convertView.findViewById(R.id.zmanimText);
            item.setText(zmanimItem.getName());
            TextView item2 = (TextView) convertView.findViewById(R.id.zmanimTime);
            item2.setText(zmanimItem.getTime());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException if a header in the list has no entry in the map.
        return zmanimCollections.get(times.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return times.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return times.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String zmanimName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_item,
                    null);
        }
        if (convertView != null) {
            TextView item = (TextView) convertView.findViewById(R.id.hour);
            item.setText(zmanimName);
            // group item always show as expanded
            ExpandableListView listView = (ExpandableListView) parent;
            // Runs on every draw, so each group reopens even after the user collapses it; the
            // parent must be an ExpandableListView for this cast.
            listView.expandGroup(groupPosition);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they follow the order of the times list given at construction.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
