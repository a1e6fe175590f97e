/*
 * Hosts a two-page tabbed view pager and a search-suggestion adapter for place names. initLayout
 * stores a data string that the pager adapter passes through setData to each page fragment it
 * creates. populateAdapter starts an autocomplete task that fills `places`, and showResults turns
 * `places` into a cursor for mAdapter, so initSearchViewAdapter must run before showResults. A
 * successful login result is forwarded to the current purchase fragment.
 */
package com.renvebex.simpleluach.baseactivities;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.fragments.MyJewishDatesFragment;
import com.renvebex.simpleluach.fragments.ZmanimFragment;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.purchases.PurchaseFragment;
import com.renvebex.simpleluach.tasks.GetAutocompleteGoogleTask;
import com.renvebex.simpleluach.tools.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class BaseActionBarActivity extends AppCompatActivity {
	
	/**
	 * Created by initSearchViewAdapter with no cursor; showResults swaps in a new cursor on each
	 * call.
	 */
	protected SimpleCursorAdapter mAdapter;
	/**
	 * Set each time the pager builds page 0, so it points at the latest zmanim page; null until
	 * then.
	 */
	public ZmanimFragment zmanimFragment = null;
	/**
	 * Replaced by a new list on each query long enough to search, and that list is handed to the
	 * task to fill.
	 */
	public ArrayList<String> places = null;
    public ViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
	private  SlidingTabLayout mSlidingTabLayout;

	private String data = "";
	
	/**
	 * Looks up views, so it must run after the content view is set; data must be stored before
	 * pages are built because getItem reads it. Without a view pager no tabs are set up.
	 */
	public void initLayout(String data){
		this.data = data;

        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        if (mViewPager!=null){
        	mViewPager.setAdapter(mPagerAdapter);
            mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setViewPager(mViewPager);

            // Every tab gets white for both the indicator and the divider, whatever its position.
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
					return getResources().getColor(R.color.white);
                }
    			@Override
    			public int getDividerColor(int position) {
					return getResources().getColor(R.color.white);
    			}
    		});
        }
	}
	public void populateAdapter(String query) {
		// Queries of up to two characters start nothing and leave `places` unchanged; "Tel" (3
		// characters) starts a task.
		if (query.length() > 2) {
			places = new ArrayList<String>();
			GetAutocompleteGoogleTask getrec = new GetAutocompleteGoogleTask(places, this,query);
			getrec.execute();
		}
	}

	public void showResults() {
		// CursorAdapter needs the _id column; rows get ids 0, 1, 2 in list order. When `places` is
		// null the cursor is empty, which clears the suggestions.
		MatrixCursor matrixCursor = new MatrixCursor(new String[] { BaseColumns._ID, "cityName"});
		if (places != null) {
			int index = 0;
			for (String place : places) {
				matrixCursor.addRow(new Object[] { index, place });
				index++;
			}
		}
		mAdapter.changeCursor(matrixCursor);
	}
	protected void initSearchViewAdapter(){
		final String[] from = new String[] { "cityName"};
		final int[] to = new int[] { android.R.id.text1 };
		// Shows the cityName column in the single text view of the built-in one-line list item.
		mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}

	/**
	 * getCount returns 2, so only positions 0 and 1 reach getItem and getPageTitle.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter 
    {
        public MyPagerAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos)
        {
        	BaseFragment fragment = new ZmanimFragment();
            switch(pos)
            {
            // Page 0 is kept in zmanimFragment so the activity can reach the zmanim page directly.
            case 0:
            	fragment = new ZmanimFragment();
            	zmanimFragment = (ZmanimFragment) fragment;
                break;
            case 1:
            	fragment = new MyJewishDatesFragment();
                break;
            }
            fragment.setData(data);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
        	// Titles are in page order, so position 0 is the zmanim title and 1 the dates title.
        	List<String> titles_list = new ArrayList<String>();
			titles_list.add(getResources().getString(R.string.Zmanim));
			titles_list.add(getResources().getString(R.string.myDates));
            return titles_list.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

	/**
	 * Empty hooks here.
	 */
	public void setUpMap() {}
	public void setNetworkState(Boolean state){}
	public void setTitle(String cityName) {} 
	public void startTask(){}
	
	//purchase fragment
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// A login made for a purchase comes back under REQUEST_LOGIN and goes on only while a
		// purchase fragment exists.
		if (requestCode == Helpers.REQUEST_LOGIN && resultCode == Activity.RESULT_OK && PurchaseFragment.purchaseFragment != null) {
			PurchaseFragment.purchaseFragment.proceedSubscription();
		}
	}


}
