package com.evvolio.qingkele;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class BitmapUtil {

	/**
	 * A circle cut from the centre square of the bitmap (for avatars).
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		int left = (w - side) / 2;
		int top = (h - side) / 2;
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return out;
	}

	/**
	 * Writes the image at srcPath as a new JPEG of at most maxBytes in GlobalConst.PATH_IMG_CACHE,
	 * lowering the quality and then the size until it fits. Returns the new file's path, or ""
	 * when the image cannot be read or written. The caller deletes the file.
	 */
	public static String zoomImage(String srcPath, int maxBytes) {
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		while (bos.size() > maxBytes) {
			if (quality > 30) {
				quality -= 10;
			} else {
				int w = bitmap.getWidth() / 2;
				int h = bitmap.getHeight() / 2;
				if (w < 1 || h < 1) {
					return "";
				}
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
			bos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		}
		String path = GlobalConst.PATH_IMG_CACHE + System.currentTimeMillis() + ".jpg";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			bos.writeTo(fos);
		} catch (Exception e) {
			return "";
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return path;
	}
}
