/*
 * Shows recharge plans for one operator and circle as nine swipeable tabs. Each tab is a
 * FullTalktime fragment built for a different plan category. onCreate inflates the layout, then
 * bindViews reads the launch extras, titles the toolbar and fills the pager. When a fragment
 * reports a chosen plan through onTariffPlanSelected, the amount goes back to the caller as the
 * activity result and the screen closes.
 */
package com.lorvilix.recharge.Tabview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.lorvilix.recharge.Adapter.ViewPagerAdapter;
import com.lorvilix.recharge.Fragments.FullTalktime;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class TariffPlan  extends BaseActivity implements FullTalktime.OnTariffPlanSelectedListener {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    /**
     * Set once from the intent extras in bindViews. operator, circle and mobileNo go to every
     * tab's fragment; the two names only build the title.
     */
    private String mobileNo, operatorName, circleName, operator;
    private int circle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tariff_plan_layout);
        // Must run after setContentView, because bindViews looks up the toolbar, pager and tabs in
        // that layout.
        bindViews();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without setResult leaves the default RESULT_CANCELED, so the caller
                // receives no amount.
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The launcher must supply extras, because a null bundle throws here. A missing circleCode
        // reads as 0.
        Bundle bundle = getIntent().getExtras();
        operator = bundle.getString("operatorCode");
        circle = bundle.getInt("circleCode");
        mobileNo = bundle.getString("mobile");
        operatorName = bundle.getString("operatorName");
        circleName = bundle.getString("circleName");

        getSupportActionBar().setTitle(operatorName + " - " + circleName +" Plans");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With nine pages and a limit of eight, every page stays in range of any other, so no
        // fragment is destroyed once created.
        viewPager.setOffscreenPageLimit(8);
        setupViewPager(viewPager);

        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        // The tab strip takes its titles from the pager's adapter, so setupViewPager must run
        // before this.
        tabLayout.setViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The fourth argument is the category the fragment receives and the last is the tab title.
        // They need not match: "top" is shown as Topup. Insertion order is tab order.
        adapter.addFragment(FullTalktime.newInstance(operator, circle,mobileNo,"Full Talktime"),"Full Talktime");

        adapter.addFragment(FullTalktime.newInstance(operator, circle,mobileNo,"top"),"Topup");

        adapter.addFragment(FullTalktime.newInstance(operator, circle,mobileNo,"Roaming"),"Roaming");

        adapter.addFragment(FullTalktime.newInstance(operator, circle,mobileNo,"Validity"),"Validity");

        adapter.addFragment(FullTalktime.newInstance(operator, circle,mobileNo,"SMS"),"SMS");

        adapter.addFragment(FullTalktime.newInstance(operator, circle,mobileNo,"Others"),"Other");

        adapter.addFragment(FullTalktime.newInstance(operator, circle,mobileNo,"2G"),"2G Plan");

        adapter.addFragment(FullTalktime.newInstance(operator, circle,mobileNo,"3G"),"3G Plan");

        adapter.addFragment(FullTalktime.newInstance(operator, circle,mobileNo,"4G"),"4G Plan");

        viewPager.setAdapter(adapter);
    }


    /**
     * BaseActivity requires these, but this activity never calls execute, so they stay empty.
     */
    @Override
    public void onErrorHandler(VolleyError error, String message) {

    }

    @Override
    public void onResponseHandler(String response, String RequestType) {

    }

    @Override
    public void onTariffPlanSelected(String amount) {

        Log.d("Recharge Talktime", amount);

        // RESULT_OK carries the amount under "Recharge Amount" to a caller that used
        // startActivityForResult.
        Intent intent = new Intent();
        intent.putExtra("Recharge Amount", amount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
