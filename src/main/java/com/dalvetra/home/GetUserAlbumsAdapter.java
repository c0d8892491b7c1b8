/*
 * Builds the album list rows, one per FbResponseDataPojo: the album name is the title, and Picasso
 * loads the cover image from getCoverPicUrl(). getItem and getCount read the list passed to the
 * constructor directly. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.dalvetra.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.FbResponseDataPojo;
import com.dalvetra.utility.Scaler;
import com.dalvetra.utility.Utility;

import java.util.ArrayList;

public class GetUserAlbumsAdapter extends ArrayAdapter<FbResponseDataPojo> {

	private Context context;
	private double[] dblArray;
	private ArrayList<FbResponseDataPojo> arrayListObjs;

	public GetUserAlbumsAdapter(Context context, int resource,
			ArrayList<FbResponseDataPojo> arrayListObjs) {
		super(context, resource, arrayListObjs);

		this.context = context;
		dblArray = Scaler.getScalingFactor(context);
		this.arrayListObjs = arrayListObjs;
	}

	@Override
	public FbResponseDataPojo getItem(int position) {
		return arrayListObjs.get(position);
	}

	@Override
	public int getCount() {
		return arrayListObjs.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		FbResponseDataPojo rowItem = getItem(position);
		ViewHolder viewHolder = null;
		Utility.printLog("Adapter Calling GEtView");

		// Views and holder are built only for a fresh row; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.getuser_albums_list_screen, null);
			viewHolder = new ViewHolder();
			viewHolder.tvAlbumTitle = (TextView) convertView
					.findViewById(R.id.tvAlbumTitle);
			viewHolder.ivAlbumCoverPic = (ImageView) convertView
					.findViewById(R.id.ivAlbumCoverPic);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

	
		// The default square image is shown while loading and on failure; the size is the scaling
		// factors times 100, so factors of 1.5 and 2.0 give 150 by 200 pixels.
		Picasso.with(context)
		.load(rowItem.getCoverPicUrl())
		.placeholder(R.drawable.default_user_square)
		.error(R.drawable.default_user_square)
		.resize((int) Math.round(dblArray[0] * 100.0), (int) Math.round(dblArray[1] * 100.0)).into(viewHolder.ivAlbumCoverPic);

		viewHolder.tvAlbumTitle.setText(rowItem.getName());

		return convertView;
	}

	private class ViewHolder {
		ImageView ivAlbumCoverPic;
		TextView tvAlbumTitle;

	}

}
