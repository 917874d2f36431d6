/*
 * Hosts the complaint screen: it reads the service, customer, set-top box and card ids from the
 * starting Intent and builds a two-tab pager with a create tab and a status tab. Each tab fragment
 * calls getMyData from its own onCreate to get those ids, so the fragments work only inside this
 * activity. Page titles come from the inner adapter through the TabLayout, and the action bar's up
 * arrow goes back like the back key.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints;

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
    private TabLayout tabLayout;
    public ViewPager viewPager;
    private Toolbar toolbar;
    private String serviceId,stbid,vcid,customerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_complain);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The starting Intent must carry an extras Bundle; a key that is absent yields null here.
        serviceId = getIntent().getExtras().getString("service_id");
        customerId = getIntent().getExtras().getString("customer_id");
        vcid = getIntent().getExtras().getString("vc_id");
        stbid = getIntent().getExtras().getString("stb_id");
        // The ids are stored before the pager is set up, so the fragments it creates find them
        // when they call getMyData.
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView view = findViewById(R.id.search_icon);



    }


    /**
     * Keys are positional rather than named: val1 is the service id, val2 the customer id, val3
     * the set-top box id and val4 the card id, matching what the fragments read.
     */
    public Bundle getMyData() {
        Bundle data = new Bundle();
        data.putString("val1", serviceId);
        data.putString("val2", customerId);
        data.putString("val3", stbid);
        data.putString("val4", vcid);
        return data;
    }

    public void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CreateComplaintFragment(),"CREATE");
        adapter.addFragment(new StatusComplaintFragment(),"STATUS");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists, with a fragment and its title at the same index; addFragment adds
     * to both so they stay the same length, giving index 0 CREATE and index 1 STATUS.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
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

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
