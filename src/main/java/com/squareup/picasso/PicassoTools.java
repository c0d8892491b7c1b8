/*
 * Lets app code drop every decoded bitmap Picasso keeps in memory, leaving its disk and HTTP
 * caches untouched.
 */
package com.squareup.picasso;

/**
 * The app's own helper, placed in Picasso's package to reach its package-private memory cache.
 */
public class PicassoTools {

	/**
	 * Empties picasso's memory cache, so pictures whose file or URL stayed the same while their
	 * content changed are decoded again.
	 */
	public static void clearCache(Picasso picasso) {
		picasso.cache.clear();
	}
}
