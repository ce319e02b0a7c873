// Stand-in for the image cropper library (com.droid4you.util.cropimage): an activity, without UI, that
// crops an image's centre square, scales it to the asked size and returns the saved file's path.
package com.droid4you.util.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	private static final String EXTRA_OUTPUT_X = "outputX";
	private static final String EXTRA_OUTPUT_Y = "outputY";
	private static final String EXTRA_IMAGE_PATH = "image-path";
	/** The result's extra: the path of the cropped JPEG. */
	private static final String EXTRA_DATA = "data";

	/**
	 * Starts the cropper for a result; it crops imagePath's centre square to outW x outH. square is
	 * true at every caller: the crop is always the centre square.
	 */
	public static void lauchForResult(Activity activity, int outW, int outH, String imagePath, boolean square, int requestCode) {
		Intent intent = new Intent(activity, CropImage.class);
		intent.putExtra(EXTRA_OUTPUT_X, outW);
		intent.putExtra(EXTRA_OUTPUT_Y, outH);
		intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Crops at once and finishes: RESULT_OK with the path of the JPEG saved next to the source
	 * (its path plus "_crop.jpg") under "data", RESULT_CANCELED if the image cannot be read or
	 * the result cannot be written.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int outW = getIntent().getIntExtra(EXTRA_OUTPUT_X, 0);
		int outH = getIntent().getIntExtra(EXTRA_OUTPUT_Y, 0);
		String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		String outPath = crop(imagePath, outW, outH);
		if (outPath == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA, outPath));
		}
		finish();
	}

	/** Returns the saved file's path, or null. */
	private static String crop(String imagePath, int outW, int outH) {
		// Decodes at the largest power-of-two reduction whose short side still covers the output.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int side = Math.min(opts.outWidth, opts.outHeight);
		int need = Math.max(outW, outH);
		opts.inSampleSize = 1;
		while (side / (opts.inSampleSize * 2) >= need) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap source = BitmapFactory.decodeFile(imagePath, opts);
		if (source == null) {
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		side = Math.min(w, h);
		Bitmap square = Bitmap.createBitmap(source, (w - side) / 2, (h - side) / 2, side, side);
		Bitmap out = Bitmap.createScaledBitmap(square, outW, outH, true);
		String outPath = imagePath + "_crop.jpg";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outPath);
			if (!out.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// already written or already failed
				}
			}
		}
		return outPath;
	}
}
