/*
 * A ViewPager subclass that adds no behaviour; its two-argument constructor lets layouts inflate
 * it from XML.
 */
package com.customized.com;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's pager, usable from XML.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
