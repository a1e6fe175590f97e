/*
 * Lists eruvs and shows the details of the one picked. A selection from EruvsListFragment goes to
 * onRssItemSelected, which fills the detail fragment when the layout has one beside the list, or
 * otherwise starts EruvDetailActivity with the item as an extra. The action-bar SearchView passes
 * submitted queries and chosen suggestions to the list fragment's performSearch. When the search
 * view closes, it passes null to performSearch. Analytics records a picked suggestion.
 */
package com.renvebex.simpleluach;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.fragments.EruvDetailsFragment;
import com.renvebex.simpleluach.fragments.EruvsListFragment;

import common.constants.EruvItem;

public class EruvActivity extends  BaseActionBarActivity implements EruvsListFragment.OnItemSelectedListener{
	EruvsListFragment eruvsListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eruvs);
        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar); 
        
        actionBar.setTitle(getTitle());
        
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				EruvActivity.this.finish();
			}  
		});
        setSupportActionBar(actionBar);
        
        initSearchViewAdapter();
        
        // Looked up after setContentView; it may be null, so every search callback checks it
        // first.
        eruvsListFragment = (EruvsListFragment)
                getSupportFragmentManager().findFragmentById(R.id.listFragment);
        }
	
	@Override
	public Boolean isDetailActivityAttached(){
		return null;
	}
	@Override
	public void onRssItemSelected(EruvItem eruvItem) {
		
		// Reaction to the user selecting an eruv
        EruvDetailsFragment detailFragment = (EruvDetailsFragment)
                getSupportFragmentManager().findFragmentById(R.id.detailFragment);
        // A detail fragment in the current layout means list and details share the screen;
        // otherwise details open as a separate activity.
        if (detailFragment != null) {
            // Detail fragment shown beside the list
            detailFragment.setEruvItem(eruvItem);
        } else {
            // Handset Screen
            Intent intent = new Intent(this, EruvDetailActivity.class);
            // The selected item travels under the key "EruvItem".
            intent.putExtra("EruvItem", eruvItem);
            startActivity(intent);
        }
	}
	
	MenuItem menuItem;
    //menu init search in actionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.eruv_menu, menu);
        menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Ties the search view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.SearchEruvs));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (eruvsListFragment != null){
                    // Search runs only on submit; returning true marks the submit as handled.
                    eruvsListFragment.performSearch(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling, with no
                // filtering on each keystroke.
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // The suggestion position indexes into places; setQuery with submit true fires
                // onQueryTextSubmit, which runs the search.
                if (places != null) {
                    String location = places.get(position);
                    searchView.setQuery(location, true);
                }
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                if (places != null) {
                    String location = places.get(position);
                    searchView.setQuery(location, true);
                    // A clicked suggestion is also sent to analytics, as category "Search
                    // location" with the location text as the action.
                    AnalyticsApplication application = (AnalyticsApplication) getApplication();
                    Tracker mTracker = application.getDefaultTracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Search location")
                            .setAction(location)
                            .build());
                }
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (eruvsListFragment != null){
                    // Passes null to performSearch when the search view closes.
                    eruvsListFragment.performSearch(null);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // app icon in action bar clicked
                EruvActivity.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
