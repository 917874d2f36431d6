/*
 * Feeds a ViewPager with mNumOfTabs pages, and both positions 0 and 1 build a new
 * RechargePAckScreen. Any other position gets null, so mNumOfTabs is expected to stay at 2 or
 * below.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class TabsAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public TabsAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new RechargePAckScreen();
            case 1:
                return new RechargePAckScreen();
            default:
                return null;
        }
    }
}
