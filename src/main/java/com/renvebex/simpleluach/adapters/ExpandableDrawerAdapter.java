/*
 * Supplies a navigation drawer's expandable list: group headers come from one string array, and
 * each of the four groups takes its child rows from its own array, chosen by group position.
 * getGroupView opens every group as it is drawn, so the menu shows fully expanded. getChildView
 * builds a new row for each child. On the one row whose text matches the sync-dates string, it
 * also shows a toggle bound to the "syncDates" key in the default shared preferences. Each change
 * of that toggle passes a subscription check before the preference is written and a sync task is
 * started.
 */
package com.renvebex.simpleluach.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.functions.DatesFunctions;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.tasks.CheckSubscriptionData;
import com.renvebex.simpleluach.tasks.DatesSyncTask;

import org.json.JSONObject;

public class ExpandableDrawerAdapter extends BaseExpandableListAdapter{

    /**
     * Held so the toggle listeners can start background tasks long after the constructor has
     * returned.
     */
    private Activity context;
    /**
     * Group header texts: getGroupCount returns its length, while getChild and getChildrenCount
     * map positions 0 to 3 onto the four child arrays below.
     */
    private String[] mainNavItems;

    private String[] userNavItems;
    private String[] mapNavItems;
    private String[] setingsNavItems;
    private String[] infoNavItems;

    private UserFunctions userFunctions;
    private DatesFunctions datesFunctions;

    /**
     * Group positions that getChild and getChildrenCount switch on to pick a child array; any
     * other position yields an empty string or zero children.
     */
    private static final int USER = 0;
    private static final int MAP = 1;
    private static final int SETTINGS = 2;
    private static final int INFO = 3;

    private LayoutInflater mInflater;

    /**
     * Loads all five string arrays from resources once, so later list callbacks only index into
     * memory.
     */
    public ExpandableDrawerAdapter(final Activity context){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainNavItems =  context.getResources().getStringArray(R.array.main_nav_items);

        userNavItems = context.getResources().getStringArray(R.array.user_nav_items);
        mapNavItems = context.getResources().getStringArray(R.array.map_nav_items);
        setingsNavItems = context.getResources().getStringArray(R.array.settings_nav_items);
        infoNavItems = context.getResources().getStringArray(R.array.info_nav_items);

        this.context = context;

        // userFunctions is read inside the toggle listeners, both to test whether the extra
        // feature is allowed and to load the user passed to the sync task.
        datesFunctions = new DatesFunctions(this.context);
        userFunctions = new UserFunctions(this.context);
    }


    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Example: groupPosition 2 returns setingsNavItems[childPosititon]; a child index past
        // that array's end throws ArrayIndexOutOfBoundsException.
        switch (groupPosition){
            case ExpandableDrawerAdapter.USER:
                return userNavItems[childPosititon];
            case ExpandableDrawerAdapter.MAP:
                return mapNavItems[childPosititon];
            case ExpandableDrawerAdapter.SETTINGS:
                return setingsNavItems[childPosititon];
            case ExpandableDrawerAdapter.INFO:
                return infoNavItems[childPosititon];
            default:
                // Matches getChildrenCount returning 0 for unknown groups, so the list does not
                // normally ask for a child here.
                return "";
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // BaseExpandableListAdapter combines this with the group id, so child ids need only be
        // unique within one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so each row starts with its toggle hidden and with
        // no listener carried over from another row.
        View rowView = mInflater.inflate(R.layout.drawer_child_list_item, null);

        final String text = (String) getChild(groupPosition, childPosition);

        TextView textView = (TextView) rowView.findViewById(R.id.drawer_child_list_item_text);
        textView.setText(text);

        // API 14 and later get a Switch, older devices a CheckBox, both found under the same view
        // id; apart from the widget type the two branches do the same work.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){

            final Switch s = (Switch) rowView.findViewById(R.id.drawer_child_list_item_switch);
            // The toggle stays hidden unless this row's text equals the syncDates string, compared
            // without regard to case.
            if(s != null){
                s.setVisibility(View.GONE);
                if(text.equalsIgnoreCase(rowView.getResources().getString(R.string.syncDates))) {
                    s.setVisibility(View.VISIBLE);

                    // One editor is created per row and captured by the listener, which writes
                    // through it on every permitted change.
                    final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(rowView.getContext());
                    final SharedPreferences.Editor editor = SP.edit();

                    if (text.equalsIgnoreCase(rowView.getResources().getString(R.string.syncDates))) {
                        // Set from the saved preference, off if never saved, before the listener
                        // is attached, so this initial state does not fire onCheckedChanged.
                        s.setChecked(SP.getBoolean("syncDates", false));

                        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // When the extra feature is not allowed, a subscription check task
                                // runs and the toggle is set back to its previous state, leaving
                                // the stored preference unchanged.
                                if (! Boolean.valueOf(userFunctions.isExtraAllowed())){
                                    new CheckSubscriptionData(context).execute(new JSONObject[0]);
                                    s.setChecked(!b);
                                } else {
                                    // Only a permitted change is saved; commit writes
                                    // synchronously, and a sync task starts only when the toggle
                                    // is turned on, using the user loaded from the database.
                                    editor.putBoolean("syncDates", b);
                                    editor.commit();

                                    if (b){
                                        new DatesSyncTask(context, userFunctions.getUserFromDB()).execute();
                                    }
                                }
                            }
                        });
                    }
                }

            }
        } else {
            // Same handling as the Switch branch above, for devices below API 14.
            final CheckBox s = (CheckBox) rowView.findViewById(R.id.drawer_child_list_item_switch);
            if(s != null) {
                s.setVisibility(View.GONE);
                if(text.equalsIgnoreCase(rowView.getResources().getString(R.string.syncDates))){
                    s.setVisibility(View.VISIBLE);

                    final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(rowView.getContext());
                    final SharedPreferences.Editor editor = SP.edit();

                    if (text.equalsIgnoreCase(rowView.getResources().getString(R.string.syncDates))) {
                        s.setChecked(SP.getBoolean("syncDates", false));

                        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // Same subscription gate: a denied change is reversed and nothing
                                // is written.
                                if (!Boolean.valueOf(userFunctions.isExtraAllowed())) {
                                    new CheckSubscriptionData(context).execute(new JSONObject[0]);
                                    s.setChecked(!b);
                                } else {
                                    editor.putBoolean("syncDates", b);
                                    editor.commit();

                                    if (b) {
                                        new DatesSyncTask(context, userFunctions.getUserFromDB()).execute();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        switch (groupPosition){
            case ExpandableDrawerAdapter.USER:
                return userNavItems.length;
            case ExpandableDrawerAdapter.MAP:
                return mapNavItems.length;
            case ExpandableDrawerAdapter.SETTINGS:
                return setingsNavItems.length;
            case ExpandableDrawerAdapter.INFO:
                return infoNavItems.length;
            default:
                return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mainNavItems[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return mainNavItems.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows reuse convertView when one is passed, since their only content is the header
        // text, which is rewritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.drawer_list_item_text);
        String groupName = (String) getGroup(groupPosition);
        textView.setText(groupName);

        // group item always show as expanded
        ExpandableListView expandableListView = (ExpandableListView) parent;
        // Because this runs on every redraw, a group the user collapses is reopened the next time
        // it is drawn; the cast requires the parent to be an ExpandableListView, or it throws
        // ClassCastException.
        expandableListView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which stay valid because the arrays never change after construction.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
