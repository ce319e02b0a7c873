package com.evvolio.qingkele;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SystemUtils {

	/**
	 * Result of copyFile, delivered on the main thread.
	 */
	public interface CopyFileListner {
		void copyFinish(String newPath);

		void copyError();
	}

	/**
	 * Opens the camera; the photo is written to out and the result comes back with reqCode.
	 */
	public static void doTakePhotoAction(Activity activity, Uri out, int reqCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		activity.startActivityForResult(intent, reqCode);
	}

	/**
	 * Opens the gallery to pick one image; the result's getData() is its Uri.
	 */
	public static void lauchAlbum(Activity activity, int reqCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, reqCode);
	}

	/**
	 * File path of a picked image: the path of a file Uri, or the media store's DATA column;
	 * null when it cannot be found.
	 */
	public static String getImageRealPathFromURI(Uri uri, ContentResolver resolver) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Copies from to to on a worker thread and reports on the main thread.
	 */
	public static void copyFile(final String from, final String to, final CopyFileListner listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(from);
					out = new FileOutputStream(to);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) in.close();
						if (out != null) out.close();
					} catch (Exception e) {
						ok = false;
					}
				}
				final boolean success = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.copyFinish(to);
						} else {
							listener.copyError();
						}
					}
				});
			}
		}).start();
	}
}
