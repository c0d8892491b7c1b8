package com.dalvetra.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a given size. CROP fills the whole size and cuts off what overflows, keeping
 * the centre; FIT keeps the whole picture inside the size.
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		CROP, FIT
	}

	/**
	 * A new bitmap scaled from src by the given logic. A null src gives null. CROP returns exactly
	 * dstWidth x dstHeight; FIT returns the largest size of the same aspect that fits inside.
	 */
	public Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		if (src == null || dstWidth <= 0 || dstHeight <= 0) {
			return null;
		}
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		float srcAspect = (float) srcWidth / srcHeight;
		float dstAspect = (float) dstWidth / dstHeight;

		Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
		Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
		if (logic == ScalingLogic.CROP) {
			if (srcAspect > dstAspect) {
				int cropWidth = (int) (srcHeight * dstAspect);
				int left = (srcWidth - cropWidth) / 2;
				srcRect.set(left, 0, left + cropWidth, srcHeight);
			} else {
				int cropHeight = (int) (srcWidth / dstAspect);
				int top = (srcHeight - cropHeight) / 2;
				srcRect.set(0, top, srcWidth, top + cropHeight);
			}
		} else {
			if (srcAspect > dstAspect) {
				dstRect.set(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
			} else {
				dstRect.set(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
			}
		}

		Bitmap scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaled);
		canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
}
