/*
 * Lists DTH plans for one operator and circle in four tabs, one per pack length. Each tab is a
 * TariffPlanDTHFragment given the operator code, circle code and pack name. onCreate does all the
 * setup inline: toolbar, extras, title, then pager and tabs. A plan picked in any tab returns
 * through onTariffPlanSelected as the activity result.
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

public class TariffPlanDTH extends BaseActivity implements TariffPlanDTHFragment.OnTariffPlanSelectedListener {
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
                // Finishing without setResult leaves RESULT_CANCELED for the caller.
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Extras must be present or the reads below throw. No mobile number is read, because the
        // fragments here take only operator and circle.
        Bundle bundle = getIntent().getExtras();

        operator = bundle.getString("operatorCode");
        operName = bundle.getString("operatorName");
        cirName = bundle.getString("circleName");
        circle = bundle.getInt("circleCode");

        // Builds a title such as "A - B Plans" from the operator and circle names. A missing name
        // prints as "null".
        getSupportActionBar().setTitle(operName + " - " + cirName +" Plans");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // All four pages always fall within this limit of each other, so none is destroyed once
        // created.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);

        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        // Tabs are built from the adapter's titles, so this must follow setupViewPager.
        tabLayout.setViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The pack name serves as both the fragment's category and the tab title. Insertion order
        // fixes tab order.
        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator,circle,"Monthly Pack"), "Monthly Pack");

        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator,circle,"3 Month Packs"), "3 Month Packs");

        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator,circle,"6 Month Packs"), "6 Month Packs");

        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator,circle,"Annual Packs"), "Annual Packs");

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onTariffPlanSelected(String amount) {
        Log.d("Recharge Talktime", amount);

        // Hands the amount back under "Recharge Amount" with RESULT_OK, then closes.
        Intent intent = new Intent();
        intent.putExtra("Recharge Amount", amount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Required by BaseActivity. This activity never calls execute, so they stay empty.
     */
    @Override
    public void onErrorHandler(VolleyError error, String message) {

    }

    @Override
    public void onResponseHandler(String response, String RequestType) {

    }
}
