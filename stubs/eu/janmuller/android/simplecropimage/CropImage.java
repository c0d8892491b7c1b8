// Stand-in for the simple-crop-image library's (Jan Muller) CropImage screen: a small working
// replacement written from the app's calls, not the library's code. It shows no UI: in onCreate
// it cuts the largest centred piece of the asked aspect (ASPECT_X : ASPECT_Y) out of the image
// file named by IMAGE_PATH, writes it back to the same file as JPEG and finishes with RESULT_OK
// and IMAGE_PATH. Without an aspect the whole image is kept. SCALE is accepted but has no effect,
// since no output size is asked. If the file can't be read or written: RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The library's CropImage shows a screen where the user moves and resizes a crop frame. This stub
 * shows nothing and always takes the centred frame of the asked aspect.
 */
public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String path = request.getStringExtra(IMAGE_PATH);
		int aspectX = request.getIntExtra(ASPECT_X, 0);
		int aspectY = request.getIntExtra(ASPECT_Y, 0);
		if (path != null && crop(path, aspectX, aspectY)) {
			Intent result = new Intent();
			result.putExtra(IMAGE_PATH, path);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static boolean crop(String path, int aspectX, int aspectY) {
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			return false;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				width = (int) ((long) height * aspectX / aspectY); // too wide: trim the sides
			} else {
				height = (int) ((long) width * aspectY / aspectX); // too tall: trim top and bottom
			}
			width = Math.max(1, width);
			height = Math.max(1, height);
		}
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already written or failed above
				}
			}
		}
	}
}
