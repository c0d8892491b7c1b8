/*
 * Gives the two factors by which layouts built in code multiply their design sizes.
 */
package com.dalvetra.utility;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The layouts built in code are sized in the units of a 480 x 800 design screen. The factors map
 * them onto this screen: a 720 x 1280 screen gives {1.5, 1.6}.
 */
public class Scaler {

	private static final double DESIGN_WIDTH = 480.0;
	private static final double DESIGN_HEIGHT = 800.0;

	/**
	 * {x, y}: screen width / 480 and screen height / 800, in pixels.
	 */
	public static double[] getScalingFactor(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Integer pixels divided by a double give a fraction, so 540 / 480 = 1.125. The metrics
		// follow the current orientation, so in landscape the width is the longer side.
		return new double[] { metrics.widthPixels / DESIGN_WIDTH,
				metrics.heightPixels / DESIGN_HEIGHT };
	}
}
