/*
 * Adapts a caller-owned list of GiphyData to square image cells and returns the tapped picture to
 * the hosting activity. Cells are reused ImageViews sized to 100dp and filled by Picasso, and each
 * click listener captures the URL of its own cell.
 */
package com.dalvetra.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.GiphyData;

import java.util.ArrayList;

/**
 * GifActivity's grid: one square picture per Giphy result. Tapping a picture finishes the
 * activity with RESULT_OK and the picture's URL in the extra GIF_URL.
 */
public class GifAdapter extends BaseAdapter {

	public static final String GIF_URL = "GIF_URL";

	/**
	 * Must be the Activity that hosts the grid, because the click handler casts it to Activity.
	 */
	private Context mContext;
	private ArrayList<GiphyData> gifs;
	private int cellSize;

	public GifAdapter(Context context, ArrayList<GiphyData> gifs) {
		this.mContext = context;
		// The caller clears and refills this same list before notifyDataSetChanged.
		this.gifs = gifs;
		// 100dp converted to pixels: at density 1.5 this is 150.
		this.cellSize = Math.round(100 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return gifs.size();
	}

	@Override
	public GiphyData getItem(int position) {
		return gifs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view is reused only if it is an ImageView, the only kind of view this adapter
		// creates.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		final String url = getItem(position).getImageUrl();
		// Picasso cancels the earlier load on a reused view before starting this one, so fast
		// scrolling doesn't leave an old GIF in a cell.
		Picasso.with(mContext).load(url).placeholder(R.drawable.default_user_square)
				.error(R.drawable.default_user_square).resize(cellSize, cellSize).centerCrop()
				.into(imageView);
		// Each bind sets a new listener in place of the recycled one, so a cell always returns the
		// URL it currently shows.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = (Activity) mContext;
				// RESULT_OK plus GIF_URL is what ChatActivity.onActivityResult checks before
				// sending.
				activity.setResult(Activity.RESULT_OK, new Intent().putExtra(GIF_URL, url));
				activity.finish();
			}
		});
		return imageView;
	}
}
