/*
 * Hosts the complaint screens as two swipeable tabs, CREATE and STATUS, and hands the caller's
 * identifiers down to them. onCreate reads four string extras from the starting intent, then
 * builds the pager and binds the tab strip to it, so the tab labels come from the adapter's page
 * titles. Each tab fragment gets those identifiers back through getMyData after casting its host
 * to this class, so those fragments only work inside this activity. The up arrow in the action bar
 * behaves like the back button.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;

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

public class ComplaintListActivity extends AppCompatActivity {
    private String serviceId,customerId,stbid,vcid;
    private TabLayout tabLayout;
    public ViewPager viewPager;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_complain);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The starting intent must carry extras, because getExtras returns null when there are
        // none and each of these lookups would then throw.
        serviceId = (getIntent().getExtras().getString("service_id"));
        customerId  = (getIntent().getExtras().getString("customer_id"));
        vcid = getIntent().getExtras().getString("vc_id");
        stbid = (getIntent().getExtras().getString("stb_id"));

        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);


        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // Look up the search service and the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchIcon = findViewById(R.id.search_icon);

    }
    /**
     * Packs the identifiers under positional keys: val1 is the service id, val2 the customer id,
     * val3 the STB id and val4 the VC id. Readers must use the same numbering.
     * CreateComplaintFragment reads val2 through val4, and StatusComplaintFragment reads val2
     * only.
     */
    public Bundle getMyData() {
        Bundle data = new Bundle();
        data.putString("val1", serviceId);
        data.putString("val2", customerId);
        data.putString("val3", stbid);
        data.putString("val4", vcid);
        return data;
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments and their titles live in two parallel lists indexed by page position.
         * addFragment appends to both lists at once, so index i in each list always belongs to the
         * same page.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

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

    public void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());


        // The order of these calls sets the page order: position 0 is CREATE and position 1 is
        // STATUS, and the tab strip shows the labels in that order.
        adapter.addFragment(new CreateComplaintFragment(), "CREATE");
        adapter.addFragment(new StatusComplaintFragment(), "STATUS");

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
