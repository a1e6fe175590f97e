/*
 * Shows upcoming dates as a flat list of HollidayItem rows, filling each item's name, Jewish date
 * and Gregorian date into the layout passed as textViewResourceId.
 */
package com.renvebex.simpleluach.adapters;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.items.HollidayItem;

import java.util.List;

/**
 * Display-only list: every row reports disabled. After setData or a change to the list, callers
 * notify the adapter so an attached list learns of it.
 */
public class MyDateFutureListAdapter extends ArrayAdapter<HollidayItem> {

    private Activity context;
    /**
     * getCount and getItem read this list rather than the one the superclass was built with, so
     * after setData the rows come from the new list.
     */
    private List<HollidayItem> hollidaysCollections;
    /**
     * Layout inflated for each new row; it must contain the nameText, jDate and gDate views that
     * getView fills.
     */
    private int textViewResourceId; 

    public MyDateFutureListAdapter(Activity context, int textViewResourceId, List<HollidayItem> list) {
        super(context, textViewResourceId, list);
        this.context = context;
        this.hollidaysCollections = list;
        this.textViewResourceId = textViewResourceId;
    }

    public void setData(List<HollidayItem> hollidaysCollections){
        this.hollidaysCollections = hollidaysCollections;
    }

    public int getCount() {
        // Counts the current list, so after setData the count follows the new list.
        return hollidaysCollections.size();
    }

    @Override
    public HollidayItem getItem(int position) {
        return hollidaysCollections.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycling works because there is a single view type, so any passed row already has the
        // same layout.
        View row = convertView;

        final HollidayItem hollidayItem = getItem(position);
        LayoutInflater inflater = context.getLayoutInflater();

        if (row == null) {
            row = inflater.inflate(textViewResourceId, null);
        }


        TextView nameText = (TextView) row.findViewById(R.id.nameText);
        nameText.setText(hollidayItem.getName());
        TextView jDate = (TextView) row.findViewById(R.id.jDate);
        jDate.setText(hollidayItem.getJewishDate());
        TextView gDate = (TextView) row.findViewById(R.id.gDate);
        gDate.setText(hollidayItem.getGregorianDate());

        return row;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, consistent with hasStableIds returning false below.
        return 0L;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

}
