package com.dalvetra.home;

import android.content.Context;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvetra.iktus.R;

/**
 * A tab strip with three extra TextViews that share one background drawable.
 */
public class PagerIconStrip extends PagerTabStrip {

	TextView mPrevText;
	TextView mCurrText;
	TextView mNextText;

	/**
	 * Both constructors build the same views, so the strip works whether inflated from XML or
	 * created in code.
	 */
	public PagerIconStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPrevText = new TextView(context);
		mPrevText.setBackgroundResource(R.drawable.profile_app_settings_image);

		mCurrText = new TextView(context);
		mCurrText.setBackgroundResource(R.drawable.profile_app_settings_image);

		mNextText = new TextView(context);
		mNextText.setBackgroundResource(R.drawable.profile_app_settings_image);

		// These are appended after the strip's own children.
		super.addView(mPrevText);
		super.addView(mCurrText);
		super.addView(mNextText);
	}

	public PagerIconStrip(Context context) {
		super(context);

		mPrevText = new TextView(context);
		mPrevText.setBackgroundResource(R.drawable.profile_app_settings_image);

		mCurrText = new TextView(context);
		mCurrText.setBackgroundResource(R.drawable.profile_app_settings_image);

		mNextText = new TextView(context);
		mNextText.setBackgroundResource(R.drawable.profile_app_settings_image);

		super.addView(mPrevText);
		super.addView(mCurrText);
		super.addView(mNextText);
	}

}
