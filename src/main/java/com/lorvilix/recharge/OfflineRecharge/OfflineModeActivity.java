/*
 * Screen that shows the offline recharge fragments as swipeable tabs under a toolbar titled
 * "Offline Recharge". onCreate sets the layout and then bindViews wires the toolbar, the pager and
 * the tab strip. The toolbar's navigation icon finishes the activity.
 */
package com.lorvilix.recharge.OfflineRecharge;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorvilix.recharge.Adapter.ViewPagerAdapter;
import com.lorvilix.recharge.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class OfflineModeActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tariff_plan_layout);

        bindViews();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before getSupportActionBar is used below, which otherwise has no toolbar-backed
        // action bar to return.
        setSupportActionBar(toolbar);
        //close the screen on navigation click
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Offline Recharge");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 8 exceeds the seven pages, so every tab fragment stays alive and keeps its
        // entered text while the user switches tabs.
        viewPager.setOffscreenPageLimit(8);
        setupViewPager(viewPager);
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        // Attached after the adapter is set, because the tab strip builds its tabs from the
        // pager's adapter and page titles.
        tabLayout.setViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        //pass fragment to show in tabLayout
        adapter.addFragment(new OfflineMobilePrepaid(), "Mobile Prepaid");
        adapter.addFragment(new OfflineMobilePostpaid(), "Mobile Postpaid");
        adapter.addFragment(new OfflineDataCard(), "Datacard");
        adapter.addFragment(new OfflineDTH(), "DTH");
        adapter.addFragment(new OfflineBalanceCheck(), "Balance Check");
        adapter.addFragment(new OfflineBalanceTransfer(), "Balance Transfer");
        adapter.addFragment(new OfflineTransactions(), "Last 5 Transactions");
        viewPager.setAdapter(adapter);
    }
}
