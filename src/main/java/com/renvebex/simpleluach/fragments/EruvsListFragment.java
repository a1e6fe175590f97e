/*
 * Shows a paged, searchable list of eruvs, each row with a colored status badge, plus occasional
 * ad rows. Each fetch hands the shared itemList, this fragment, the current pattern and the page
 * number to a RetrieveEruvsList task. update(), the Observer callback, then redraws the adapter
 * and stops the refresh spinner. Scrolling near the end fetches the next page into the same list,
 * while becoming visible or starting a new search swaps in a fresh list and adapter from page 0.
 * Row taps go to the host activity, which onAttach requires to implement OnItemSelectedListener.
 */
package com.renvebex.simpleluach.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.tasks.RetrieveEruvsList;
import com.renvebex.simpleluach.tools.InfiniteScrollListener;

import common.constants.EruvCheckItem;
import common.constants.EruvItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EruvsListFragment extends BaseListFragment implements AbstractFragment, Observer {
    /**
     * Stays null until onCreateView runs, and performSearch starts no task while it is null, so
     * nothing is fetched before the view and list exist.
     */
    private EruvsListFragment eruvsListFragment;
    private OnItemSelectedListener listener;
    private ArrayList<EruvItem> itemList;
    private RSSListAdaptor rssadaptor;
    /**
     * Page handed to the task. performSearch(String) resets it to 0, and the scroll listener sets
     * it on each loadMore.
     */
    private int pageNum = 0;
    /**
     * Search pattern, null until performSearch(String) sets it. Every later page fetch reuses it.
     */
    private String pattern = null;

    /**
     * Reassigned on every row render in getCustomView.
     */
    public LayoutInflater vi;
    Boolean firstRun = true;

    public EruvsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alertlist_overview, container, false);
        eruvsListFragment = this;

        // The adapter wraps this very list object, so items the task puts into itemList show after
        // notifyDataSetChanged without any copying.
        itemList = new ArrayList<EruvItem>();
        rssadaptor = new RSSListAdaptor(getActivity(), R.layout.eruv_itemview, itemList);

        initElements();
        setListAdapter(rssadaptor);
        // First fetch: page 0 with the pattern still null.
        performSearch();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here rather than in onCreateView because getListView needs the list view to
        // exist. Each loadMore records the page and fetches it with the current pattern into the
        // current list.
        getListView().setOnScrollListener(new InfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                pageNum = page;
                performSearch();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called when the observed object reports a change. It only redraws, since the data
        // already sits in itemList.
        showResults();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible fetches the current pattern again from the first page, into a new list.
        if (isVisibleToUser) {
            performSearch(pattern);
        }
    }

    public void performSearch() {
        // The spinner start is posted to the layout's message queue instead of set directly, so it
        // runs on the UI thread after the current pass.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        if (eruvsListFragment != null) {
            new RetrieveEruvsList(itemList, eruvsListFragment, pattern, pageNum).execute();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces both the list and the adapter rather than clearing them, so rows of the previous
     * pattern vanish at once. The page resets to 0 before fetching.
     */
    public void performSearch(String pattern) {
        itemList = new ArrayList<EruvItem>();
        rssadaptor = new RSSListAdaptor(getActivity(), R.layout.eruv_itemview, itemList);
        setListAdapter(rssadaptor);

        this.pattern = pattern;
        this.pageNum = 0;

        performSearch();
    }

    public void setCurrentURL(String url) {
    }

    /**
     * Nothing happens once the view is gone. The spinner is stopped, also when no item came.
     */
    public void showResults() {
        if (getView() != null) {
            rssadaptor.notifyDataSetChanged();

            if (getActivity() != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Contract the host activity must implement. onAttach throws ClassCastException otherwise, so
     * listener is set once attach succeeds.
     */
    public interface OnItemSelectedListener {
        public void onRssItemSelected(EruvItem link);

        public Boolean isDetailActivityAttached();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.OnItemSelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position indexes itemList directly, which matches the rows because the adapter wraps the
        // same list. An ad row is handed to the listener like any other item.
        EruvItem eruvItem = itemList.get(position);
        listener.onRssItemSelected(eruvItem);
        super.onListItemClick(l, v, position, id);
    }

    public int getListSize() {
        return itemList.size();
    }

    /**
     * Keeps its own reference to the list given at construction. getCount returns 0 and getItem
     * returns null when that reference is null.
     */
    private class RSSListAdaptor extends ArrayAdapter<EruvItem> {
        private int textViewResourceId;
        private List<EruvItem> objects = null;

        public RSSListAdaptor(Context context, int textViewResourceId,
                              List<EruvItem> objects) {
            super(context, textViewResourceId, objects);

            this.objects = objects;
            this.textViewResourceId = textViewResourceId;
        }

        public int getCount() {
            return ((objects != null) ? objects.size() : 0);
        }

        public EruvItem getItem(int position) {
            return ((objects != null) ? objects.get(position) : null);
        }

        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With an empty list, or a null item, the incoming convertView is returned untouched.
            if (objects.size() > 0) {
                EruvItem item = objects.get(position);
                if (item != null) {
                    // A row is an ad when its name equals the AddAds string. Every row, ad or not,
                    // is inflated fresh and convertView is not reused, so an ad layout never turns
                    // up recycled as an eruv row.
                    if (item.getName().equals(getResources().getString(R.string.AddAds))) {
                        View v = vi.inflate(R.layout.ads_layout, null);
                        // The ad layout's cancel button is hidden in this list.
                        Button bt = (Button) v.findViewById(R.id.cancel_ads);
                        if (bt != null) {
                            bt.setVisibility(View.GONE);
                        }

                        AdView adView = (AdView) v.findViewById(R.id.adView);
                        if (adView != null) {
                            // The ad request is tagged with fixed keywords before it is loaded
                            // into the row's AdView.
                            AdRequest.Builder builder = new AdRequest.Builder();
                            builder.addKeyword("Jewish");
                            builder.addKeyword("Kosher");
                            builder.addKeyword("Judaism");
                            builder.addKeyword("Israel");
                            builder.addKeyword("Android");
                            builder.addKeyword("App");

                            AdRequest adRequest = builder.build();
                            adView.loadAd(adRequest);
                        }

                        convertView = v;
                    } else {
                        // create a new view of my layout and inflate it in the row
                        convertView = vi.inflate(textViewResourceId, parent, false);

                        // fill the row with the eruv name, location and status
                        convertView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));
                        TextView txtViewTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                        TextView txtViewDescription = (TextView) convertView.findViewById(R.id.txtDescription);

                        TextView trafficLight = (TextView) convertView.findViewById(R.id.txtTrafficLight);

                        txtViewTitle.setText(item.getName());
                        txtViewDescription.setText(item.getLocation());

                        // Status maps to badge color: BROKEN is red, NA gray, NOT_CHECKED yellow
                        // and OK green. Any other status gets its text but keeps the layout's own
                        // background.
                        if (item.getEruvCheckItem() != null) {
                            EruvCheckItem.EruvStatus status = item.getEruvCheckItem().getEruvStatus();

                            trafficLight.setText(status.getText());

                            switch (status)
                            {
                                case BROKEN:
                                    trafficLight.setBackgroundResource(R.drawable.rounded_corner_red);
                                    break;
                                case NA:
                                    trafficLight.setBackgroundResource(R.drawable.rounded_corner_gray);
                                    break;
                                case NOT_CHECKED:
                                    trafficLight.setBackgroundResource(R.drawable.rounded_corner_yellow);
                                    break;
                                case OK:
                                    trafficLight.setBackgroundResource(R.drawable.rounded_corner_green);
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            // Without a check item, the row reads as NA in gray.
                            trafficLight.setText(EruvCheckItem.EruvStatus.NA.getText());
                            trafficLight.setBackgroundResource(R.drawable.rounded_corner_gray);
                        }
                    }
                }
            }
            return convertView;
        }
    }
}
