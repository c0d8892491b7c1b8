/*
 * Feeds the profile picture pager from a list of file Uris that it shares with MyProfileActivity.
 * It builds one scaled ImageView per page with Picasso and removes it when the pager drops the
 * page.
 */
package com.dalvetra.home;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dalvetra.iktus.R;
import com.dalvetra.utility.Scaler;
import com.dalvetra.utility.Utility;

import java.util.ArrayList;

public class MyProfileVPAdapter extends PagerAdapter {

	// Declare Variables
	Context context;
	/**
	 * Same list object the activity fills; getCount reads its size live, so changes appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<Uri> filePaths;
	private double[] dbArray;

	public MyProfileVPAdapter(Context context, ArrayList<Uri> filePaths) {
		this.context = context;
		this.filePaths = filePaths;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}

	@Override
	public int getCount() {
		return filePaths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with factors 2.0 and 2.0 the image is resized to 370 × 350 pixels.
		dbArray = Scaler
				.getScalingFactor(context);
		ImageView profileImages = new ImageView(context);

		// Load the image for this position into the ImageView
		Picasso.with(context).load(filePaths.get(position))
		.placeholder(R.drawable.default_user_rectangle)
		.error(R.drawable.default_user_rectangle)
		.resize((int) Math.round(185 * dbArray[0]),
				(int) Math.round(175 * dbArray[1]))
				.into(profileImages); 
		Utility.printLog("@@@@  POSITION @@@@" + String.valueOf(filePaths.get(position)));
		// Add the ImageView to the ViewPager
		((ViewPager) container).addView(profileImages);

		return profileImages;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Remove the ImageView from the ViewPager
		((ViewPager) container).removeView((ImageView) object);

	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager destroy and recreate every page on each data change, since the pages
		// hold no position of their own.
		return POSITION_NONE;
	}

}
