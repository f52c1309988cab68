/*
 * Lists data card plans for one operator and circle in two tabs, 2G and 3G. Both tabs reuse
 * TariffPlanDTHFragment with the network type as its category. onCreate reads the launch extras,
 * titles the toolbar, logs the operator and circle, then fills the pager and tabs. A plan chosen
 * in either tab goes back to the caller as the activity result.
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
import com.lorvilix.recharge.Fragments.TariffPlanDTHFragment;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class TariffPlanDataCard extends BaseActivity implements TariffPlanDTHFragment.OnTariffPlanSelectedListener {

    private String operator, operName;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private Toolbar toolbar;
    private int circle;
    private String cirName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tariff_plan_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here leaves RESULT_CANCELED, so no amount is returned.
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Extras must be supplied by the launcher. A missing circleCode reads as 0.
        Bundle bundle = getIntent().getExtras();

        operator = bundle.getString("operatorCode");
        circle = bundle.getInt("circleCode");
        cirName = bundle.getString("circleName");
        operName = bundle.getString("operatorName");

        getSupportActionBar().setTitle(operName + " - " + cirName + " Plans");
        Log.d("Operator & circle", operator + " " + circle);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of two keeps both pages alive, so switching tabs never recreates a fragment.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);

        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        // Must follow setupViewPager, because the tab titles come from the adapter.
        tabLayout.setViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The category sent to the fragment ("2G") differs from the tab label ("2G Plan").
        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator, circle, "2G"), "2G Plan");

        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator, circle, "3G"), "3G Plan");

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onTariffPlanSelected(String amount) {
        Log.d("Recharge Talktime", amount);

        // Returns the amount under "Recharge Amount" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("Recharge Amount", amount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Required by BaseActivity. Nothing here calls execute, so they stay empty.
     */
    @Override
    public void onErrorHandler(VolleyError error, String message) {

    }

    @Override
    public void onResponseHandler(String response, String RequestType) {

    }

}
