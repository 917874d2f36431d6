package in.melvatec.skynetcableprepaidapp.recharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.melvatec.skynetcableprepaidapp.R;

/**
 * Hosts the ADD PACK and RECHARGE tabs for one set-top box. Both fragments read the box's ids
 * through getMyData, and AddPackScreen moves viewPager on to the RECHARGE tab.
 */
public class RechargeTabNewActivity extends AppCompatActivity {

    public ViewPager viewPager;
    private String serviceId, customerId, stbid, vcid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_expiry);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        serviceId = getIntent().getStringExtra("service_id");
        customerId = getIntent().getStringExtra("customer_id");
        vcid = getIntent().getStringExtra("vc_id");
        stbid = getIntent().getStringExtra("stb_id");

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new AddPackScreen() : new RechargePAckScreen();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "ADD PACK" : "RECHARGE";
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * val1 service id, val2 customer id, val3 STB id, val4 VC id, as RechargeActivity.getMyData.
     * Only fields are read, so an instance that was never created returns nulls.
     */
    public Bundle getMyData() {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("val1", serviceId);
        dataBundle.putString("val2", customerId);
        dataBundle.putString("val3", stbid);
        dataBundle.putString("val4", vcid);
        return dataBundle;
    }
}
