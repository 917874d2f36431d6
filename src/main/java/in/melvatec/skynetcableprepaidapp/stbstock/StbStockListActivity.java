/*
 * Hosts three tabbed fragments (ACTIVE, DEACTIVE and INSTOCK) in a ViewPager under a toolbar, with
 * a search box that filters whichever tab is showing. Each change to the search text is passed to
 * the visible fragment: non-empty text goes to its onSearch, and empty text goes to its
 * onSearchClear. The fragments are created once in setupViewPager and keep their own data, so
 * switching tabs does not carry a filter from one list to another.
 */
package in.melvatec.skynetcableprepaidapp.stbstock;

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

public class StbStockListActivity extends AppCompatActivity {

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
        // The pager gets its adapter before setupWithViewPager, because the tabs take their count
        // and titles from the adapter.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);



        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = findViewById(R.id.search_icon);
        searchView.setVisibility(View.VISIBLE);

        // The searchable configuration for this activity is attached so that submit, which is left
        // to the SearchView's default handling, has something to use.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search");
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("searchView", "onQueryTextSubmit " + query);
                // Returning false passes submission on to the SearchView itself, so filtering
                // happens only through text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("searchView", "onQueryTextChange newText: " + newText);
                // instantiateItem returns the fragment the pager already holds for the current
                // tab, so the search reaches the instance actually on screen.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment != null) {
                    if (fragment instanceof ActiveFragment) {
                        Log.e("fraagment", "RechargeRecharge fragment");
                        try {
                            // Clearing the box (length 0) restores the full list instead of
                            // filtering by an empty string.
                            if (newText.length() > 0) {
                                ((ActiveFragment) fragment).onSearch(newText);
                            } else
                                ((ActiveFragment) fragment).onSearchClear();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (fragment instanceof DeactiveFragment) {
                        Log.e("fraagment", "Prepaid fragment");
                        try {
                            if (newText.length() > 0) {
                                ((DeactiveFragment) fragment).onSearch(newText);
                            } else
                                ((DeactiveFragment) fragment).onSearchClear();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (fragment instanceof InStockFragment) {
                        Log.e("fraagment", "Prepaid fragment");
                        try {
                            if (newText.length() > 0) {
                                ((InStockFragment) fragment).onSearch(newText);
                            } else
                                ((InStockFragment) fragment).onSearchClear();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning true marks every text change as handled, including ones where no
                // matching fragment type was found.
                return true;
            }
        });
    }


    private void setupViewPager(ViewPager viewPager) {
        // Tab positions follow insertion order: 0 is ACTIVE, 1 is DEACTIVE and 2 is INSTOCK.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ActiveFragment(), "ACTIVE");
        adapter.addFragment(new DeactiveFragment(), "DEACTIVE");
        adapter.addFragment(new InStockFragment(), "INSTOCK");
        viewPager.setAdapter(adapter);
    }

    /**
     * The fragment list and the title list are parallel, so getItem and getPageTitle stay aligned
     * only because addFragment always appends to both together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        @Override
        public Fragment getItem(int position) {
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
