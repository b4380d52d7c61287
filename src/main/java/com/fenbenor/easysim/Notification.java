/*
 * Shows notifications on two tabs, dealer notifications first and push notifications second, with
 * each page a fragment in a pager. onCreate applies the language and builds the layout and drawer,
 * then binds the views. It fills the pager before linking the tab strip to it. When the stored
 * notification type is PUSH, the screen opens on the push page.
 */
package com.fenbenor.easysim;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.fragmentadapters.TabFragmentAdapter;
import com.fenbenor.easysim.fragments.DealerNotificationFragment;
import com.fenbenor.easysim.fragments.PushNotificationFragment;

public class Notification extends BaseActivity {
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

        // Binding must come before setupViewPager, which reads the bound vpPendingContent.
        ButterKnife.bind(this);

        setupViewPager(vpPendingContent);
        // The pager already has its adapter, so the tab strip can create one tab for each page.
        tlPendingTitle.setupWithViewPager(vpPendingContent);

        tlPendingTitle.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the page at the same index.
                vpPendingContent.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // A null type skips the comparison and leaves the pager on page 0, the dealer tab. PUSH
        // selects index 1, the push fragment added second.
        if (AppSettings.getNotificationType()!=null && AppSettings.getNotificationType().equals("PUSH")){
            vpPendingContent.setCurrentItem(1);
        }
    }

    /**
     * The order pages are added in fixes the tab indexes, with 0 for dealer and 1 for push, which
     * onCreate relies on when it selects the push page.
     */
    public void setupViewPager(ViewPager viewPager) {
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new DealerNotificationFragment(), "Dealer Notification");
        adapter.addFragment(new PushNotificationFragment(), "Push  Notification");
        vpPendingContent.setAdapter(adapter);
    }
}
