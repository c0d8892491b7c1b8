/*
 * Shows album photos as grid cells, one cell per AlbumPicturesSource in the supplied list. Picasso
 * loads each cell's ImageView from getSource() and resizes it using screen scaling factors read
 * once in the constructor. Cells are recycled through a ViewHolder stored in each view's tag.
 */
package com.dalvetra.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.AlbumPicturesSource;
import com.dalvetra.utility.Scaler;
import com.dalvetra.utility.Utility;

import java.util.ArrayList;

public class GetAlbumPicsAdapter extends ArrayAdapter<AlbumPicturesSource> {

	private Context context;
	/**
	 * Scaling factors from Scaler: index 0 scales each picture's target width and index 1 its
	 * height.
	 */
	private double[] dblArray;
	private ArrayList<AlbumPicturesSource> albumPicsListObjs;

	public GetAlbumPicsAdapter(Context context, int resource,
			ArrayList<AlbumPicturesSource> albumPicsArrayListObjs) {
		super(context, resource, albumPicsArrayListObjs);

		this.context = context;
		dblArray = Scaler.getScalingFactor(context);
		this.albumPicsListObjs = albumPicsArrayListObjs;
	}

	@Override
	public AlbumPicturesSource getItem(int position) {
		return albumPicsListObjs.get(position);
	}

	@Override
	public int getCount() {
		return albumPicsListObjs.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AlbumPicturesSource rowItem = getItem(position);
		ViewHolder viewHolder = null;
		Utility.printLog("Adapter Calling GEtView");

		// A cell is inflated and its ImageView looked up only when no recycled view is offered; a
		// recycled view reuses the holder saved in its tag, so there is no second findViewById.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.getalbum_pics_gridview_screen, null);
			viewHolder = new ViewHolder();
			viewHolder.ivAlbumPics = (ImageView) convertView
					.findViewById(R.id.ivAlbumPics);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		// The same default square image shows while loading and on failure; with factors of 1.5
		// and 2.0 the picture is resized to 225 by 300 pixels.
		Picasso.with(context)
		.load(rowItem.getSource())
		.placeholder(R.drawable.default_user_square)
		.error(R.drawable.default_user_square)
		.resize((int) Math.round(dblArray[0] * 150.0), (int) Math.round(dblArray[1] * 150.0)).into(viewHolder.ivAlbumPics);


		return convertView;
	}

	private class ViewHolder {
		ImageView ivAlbumPics;
	}

}
