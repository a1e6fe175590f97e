package com.renvebex.simpleluach;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.fragments.MyDateItemFragment;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.MyDateItem;

/**
 * Shows one saved date (extra "MyDateItem") in MyDateItemFragment. The layout's fragment has its
 * view by the end of setContentView and starts its list task only later, in onActivityCreated, so
 * the item is handed over here in time.
 */
public class MyDateItemActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_date_item);

        MyDateItem myDateItem = (MyDateItem) getIntent().getSerializableExtra("MyDateItem");

        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        actionBar.setTitle(myDateItem.getName());
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationOnClickListener(v -> finish());

        MyDateItemFragment fragment = (MyDateItemFragment) getSupportFragmentManager().findFragmentById(R.id.myDateItemFragment);
        fragment.setMyDateItem(myDateItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment's edit button starts AddDateActivity with 102. A saved edit is passed on so
        // the list behind reloads, and this screen, now showing the old values, closes.
        if (requestCode == Helpers.EDIT_DATE_ACTION && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
