/*
 * Shows a flat list of MyDateItem rows, each with the item's name, its Gregorian and Jewish dates,
 * and an icon picked by its type; each row id comes from parsing the item's string id as a long.
 */
package com.renvebex.simpleluach.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.MyDateItem;

import java.util.List;

public class MyDatesListAdapter extends BaseAdapter implements ListAdapter {

    private Activity context;
    /**
     * Held by reference; getCount, getItem and getItemId read it directly, so a change to the list
     * shows once the adapter is notified.
     */
    private List<MyDateItem> myDatesCollections;
    private Helpers helpers;

    public MyDatesListAdapter(Activity context, List<MyDateItem> myDatesCollections) {
        this.context = context;
        this.myDatesCollections = myDatesCollections;
        helpers = new Helpers(context);
    }

    @Override
    public int getCount() {
        return myDatesCollections.size();
    }

    @Override
    public Object getItem(int pos) {
        return myDatesCollections.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The item's id string must hold a decimal long: for example "42" gives id 42, while a
        // value that is not a number makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(myDatesCollections.get(pos).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyDateItem myDateItem = (MyDateItem) getItem(position);
        LayoutInflater inflater = context.getLayoutInflater();

        // Every row uses my_date_item, so a recycled view can be reused as it is, and all of its
        // fields are set below.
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

        // The drawable is looked up by the name "ic_" followed by the item type, as in the grouped
        // date list.
        icon.setImageResource(helpers.getDrawableByName("ic_" + myDateItem.getType()));

        return convertView;
    }

}
