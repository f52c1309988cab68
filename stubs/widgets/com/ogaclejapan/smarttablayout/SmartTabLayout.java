/*
 * Stand-in for the SmartTabLayout library (the served release takes androidx's ViewPager, not the
 * support library's): a design-library TabLayout that builds its tabs from the pager's titles.
 */
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SmartTabLayout extends TabLayout {

    public SmartTabLayout(Context context) {
        super(context);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        setTabMode(MODE_SCROLLABLE);
        setupWithViewPager(viewPager);
    }
}
