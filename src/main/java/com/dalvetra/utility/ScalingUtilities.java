/*
 * Produces images that fill a fixed box without distortion, by cutting the source to the box's
 * aspect before drawing it scaled.
 */
package com.dalvetra.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a given size. CROP fills the whole size and cuts off what overflows, keeping
 * the centre.
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		CROP
	}

	/**
	 * A new bitmap of exactly dstWidth x dstHeight, scaled and cropped from src. A null src gives
	 * null.
	 */
	public Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		if (src == null) {
			return null;
		}
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		float srcAspect = (float) srcWidth / srcHeight;
		float dstAspect = (float) dstWidth / dstHeight;

		Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
		// A wider source keeps its full height and trims the sides: 1000 x 500 into 100 x 100
		// gives cropWidth 500 and left 250, so columns 250 to 750 are drawn.
		if (srcAspect > dstAspect) {
			int cropWidth = (int) (srcHeight * dstAspect);
			int left = (srcWidth - cropWidth) / 2;
			srcRect.set(left, 0, left + cropWidth, srcHeight);
		} else {
			// Otherwise the source keeps its full width and loses equal strips at the top and
			// bottom.
			int cropHeight = (int) (srcWidth / dstAspect);
			int top = (srcHeight - cropHeight) / 2;
			srcRect.set(0, top, srcWidth, top + cropHeight);
		}

		Bitmap scaled = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaled);
		// The bitmap filter flag smooths the result when the cropped area is shrunk or enlarged.
		canvas.drawBitmap(src, srcRect, new Rect(0, 0, dstWidth, dstHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
}
