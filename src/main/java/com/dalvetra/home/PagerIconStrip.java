package com.dalvetra.home;

import android.content.Context;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;
import android.view.View;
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

	/**
	 * The title strip measures only its own three titles, so the added views are measured here,
	 * at their background's size and no taller than the strip.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		mPrevText.measure(widthSpec, heightSpec);
		mCurrText.measure(widthSpec, heightSpec);
		mNextText.measure(widthSpec, heightSpec);
	}

	/**
	 * The title strip places only its own titles (children 0 to 2), so each added view is centred
	 * across the title it stands for, and down the strip.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View[] icons = { mPrevText, mCurrText, mNextText };
		for (int i = 0; i < icons.length; i++) {
			View title = getChildAt(i);
			int left = (title.getLeft() + title.getRight() - icons[i].getMeasuredWidth()) / 2;
			int top = (b - t - icons[i].getMeasuredHeight()) / 2;
			icons[i].layout(left, top, left + icons[i].getMeasuredWidth(),
					top + icons[i].getMeasuredHeight());
		}
	}

}
