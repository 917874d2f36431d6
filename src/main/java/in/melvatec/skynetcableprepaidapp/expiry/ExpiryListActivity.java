/*
 * Shows three expiry lists as tabbed pages (today, three days, five days) under a toolbar with a
 * search field. Each keystroke in the search field finds the fragment on the current page and
 * either filters its list or, when the field is empty, restores the full list. The pager adapter
 * keeps prebuilt fragments in the order they were added, which is also the tab order. Each
 * fragment runs its own fetch and holds its own list, so a filter applies only to the page shown.
 */
package in.melvatec.skynetcableprepaidapp.expiry;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.melvatec.skynetcableprepaidapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExpiryListActivity extends AppCompatActivity{

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_expiry);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        // Tabs take their titles from the adapter's getPageTitle, so they read TODAY, THREE DAYS
        // and FIVE DAYS in page order.
        tabLayout.setupWithViewPager(viewPager);


        //intializing searchview variables
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView search_view = findViewById(R.id.search_icon);
        search_view.setVisibility(View.VISIBLE);
        // Uses the searchable configuration declared for this activity's component.
        search_view.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the field expanded rather than showing only an icon.
        search_view.setIconifiedByDefault(false);
        search_view.setQueryHint("Search");
        search_view.setSubmitButtonEnabled(false);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("searchView", "onQueryTextSubmit " + query);
                // Returning false leaves submission to the SearchView's default handling;
                // filtering is done on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("searchView", "onQueryTextChange newText: "+newText);
                // For a FragmentPagerAdapter this returns the fragment already attached for the
                // current page when there is one, so the search reaches the instance the user is
                // looking at.
                Fragment activeFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if(activeFragment != null) {
                    if (activeFragment instanceof TodayExpiryFragment) {
                        Log.e("fraagment", "RechargeRecharge fragment");
                        try {
                            // An empty string, for example after the user deletes the last
                            // character, restores the full list instead of filtering.
                            if (newText.length() > 0) {
                                ((TodayExpiryFragment) activeFragment).onSearch(newText);
                            } else
                                ((TodayExpiryFragment) activeFragment).onSearchClear();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (activeFragment instanceof ThreeDaysFragment) {
                        Log.e("fraagment", "Prepaid fragment");
                        try {
                            if (newText.length() > 0) {
                                ((ThreeDaysFragment) activeFragment).onSearch(newText);
                            } else
                                ((ThreeDaysFragment) activeFragment).onSearchClear();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (activeFragment instanceof FiveDaysFragment) {
                        Log.e("fraagment", "Prepaid fragment");
                        try {
                            if (newText.length() > 0) {
                                ((FiveDaysFragment) activeFragment).onSearch(newText);
                            } else
                                ((FiveDaysFragment) activeFragment).onSearchClear();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // True marks the change as handled, on every page, whether or not a fragment
                // matched.
                return true;
            }
        });
    }

    private void setupViewPager(ViewPager viewPager){
        // Pages are added in this order, so position 0 is today, 1 is three days and 2 is five
        // days.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TodayExpiryFragment(), "TODAY");
        adapter.addFragment(new ThreeDaysFragment(), "THREE DAYS");
        adapter.addFragment(new FiveDaysFragment(), "FIVE DAYS");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists filled together by addFragment, so one index gives both a page's
     * fragment and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager rather than creating a new fragment.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
