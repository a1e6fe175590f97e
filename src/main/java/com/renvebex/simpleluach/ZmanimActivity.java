package com.renvebex.simpleluach;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.fragments.MyJewishDatesFragment;
import com.renvebex.simpleluach.helpers.Helpers;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * Zmanim and My dates tabs for one day. DATE_TAG is "day-month-year" with a 0-based month, the
 * form the calendar and the front page send and both tab fragments parse.
 */
public class ZmanimActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zmanim);

        String date = getIntent().getStringExtra("DATE_TAG");
        String[] parts = date.split("-");
        GregorianCalendar day = new GregorianCalendar(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));

        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        // Set before setSupportActionBar, or the activity label replaces it once created.
        actionBar.setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(day.getTime()));
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationOnClickListener(v -> finish());

        initLayout(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The My dates tab starts adding and opening or editing through this activity.
        if ((requestCode == Helpers.ADD_DATE_ACTION || requestCode == Helpers.EDIT_DATE_ACTION) && resultCode == RESULT_OK && MyJewishDatesFragment.myJewishDatesFragment != null)
            MyJewishDatesFragment.myJewishDatesFragment.update();
    }
}
