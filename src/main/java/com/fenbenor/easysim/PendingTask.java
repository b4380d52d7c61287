/*
 * Shows pending work on three tabs, for customers, dealers and SIM ranges, with each page a
 * fragment in a pager. onCreate applies the language, sets the pending_task layout and the drawer,
 * and binds the views. It fills the pager and then ties the tab strip to it. A tap on a tab moves
 * the pager to the page at the same index.
 */
package com.fenbenor.easysim;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenbenor.easysim.fragmentadapters.PageFragmentAdapter;
import com.fenbenor.easysim.fragments.PendingCustomerFragment;
import com.fenbenor.easysim.fragments.PendingDealersFragment;
import com.fenbenor.easysim.fragments.PendingSimRangesFragment;

public class PendingTask extends BaseActivity {
    @Bind(R.id.tlPendingTitle)
    TabLayout tlPendingTitle;
    @Bind(R.id.vpPendingContent)
    ViewPager vpPendingContent;

    AppHelper appHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = new AppHelper(getApplicationContext());

        appHelper.applyLanguage(getBaseContext());

        setContentView(R.layout.pending_task);

        initDrawer();

        // The inherited preferences field is filled from this activity's own helper, appHelper.
        preferences = appHelper.getPreferences();

        // Binding must happen before setupViewPager, since that method uses the bound pager field.
        ButterKnife.bind(this);

        setupViewPager(vpPendingContent);
        // Setting the adapter first lets the tab strip create one tab for each of the three pages.
        tlPendingTitle.setupWithViewPager(vpPendingContent);
        tlPendingTitle.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vpPendingContent.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Pages are added in display order, so index 0 is customers, 1 is dealers and 2 is SIM ranges.
     * The adapter is set on the bound pager field.
     */
    public void setupViewPager(ViewPager viewPager) {
        PageFragmentAdapter adapter = new PageFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new PendingCustomerFragment(), "Customer");
        adapter.addFragment(new PendingDealersFragment(), "Dealer");
        adapter.addFragment(new PendingSimRangesFragment(), "Sim Range");
        vpPendingContent.setAdapter(adapter);
    }
}
