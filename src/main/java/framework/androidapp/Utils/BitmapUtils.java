package framework.androidapp.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes cached image bytes. Null, empty or undecodable data gives a null bitmap.
 */
public final class BitmapUtils {

	private BitmapUtils() {
		throw new UnsupportedOperationException("This class should not be instanciated");
	}

	public static Bitmap decodeByteArray(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Decodes at the largest power-of-two reduction that still leaves the image at least
	 * requiredHeight x requiredWidth, which saves memory for images larger than their view.
	 */
	public static Bitmap decodeByteArray(byte[] data, int requiredHeight, int requiredWidth) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		int sampleSize = 1;
		while (options.outHeight / (sampleSize * 2) >= requiredHeight
				&& options.outWidth / (sampleSize * 2) >= requiredWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
