package com.renvebex.simpleluach;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;

/**
 * Hosts the SettingsFragment (declared in the layout). The result is always RESULT_OK, so the
 * caller redraws the calendar and reschedules the alarms, which any setting may affect.
 */
public class SettingsActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.settings);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationOnClickListener(v -> finish());

        setResult(RESULT_OK);
    }
}
