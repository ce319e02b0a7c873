/*
 * Pinch zoom for an ImageView. A ScaleGestureDetector sees every touch. On the first pinch the
 * view copies the matrix its normal scale type draws with, switches to MATRIX and scales that
 * matrix around the fingers. Coming back to 1x, or setting a new drawable, restores the scale type
 * captured in init. The zoomed flag keeps a pinch's events from acting as a click.
 */
package com.evvolio.qingkele.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms its image with a two-finger pinch (1x to 4x around the fingers).
 * A new image is shown unzoomed again.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector detector;
	private final Matrix matrix = new Matrix();
	private ScaleType normalType;
	private float scale = 1f;
	private boolean zoomed = false;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Captured once, before any pinch, so it is the scale type from XML or the default that
		// zooming out returns to.
		normalType = getScaleType();
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				zoomed = true;
				// Keeps the parent from intercepting the rest of the pinch.
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				if (getScaleType() != ScaleType.MATRIX) {
					// Start from the matrix the normal scale type draws with.
					matrix.set(getImageMatrix());
					scale = 1f;
					setScaleType(ScaleType.MATRIX);
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float factor = d.getScaleFactor();
				// The wanted scale is clamped to 1..4 and the step is recomputed from it. For
				// example, scale 3.5 with factor 1.5 clamps to 4, so the matrix is scaled by only
				// 4/3.5 ≈ 1.14.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				// Back at 1x, the normal scale type draws the image again and the matrix with its
				// focus offsets goes unused.
				if (scale == 1f) {
					setScaleType(normalType);
				} else {
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// detector is still null when the superclass constructor sets an image before init has
		// run.
		if (detector != null && getScaleType() == ScaleType.MATRIX) {
			setScaleType(normalType);
			scale = 1f;
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			zoomed = false;
		}
		// An UP that ends a pinch is passed on as CANCEL, so the superclass clears its pressed
		// state without firing a click.
		if (zoomed || event.getPointerCount() > 1) {
			// A pinch is no click.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
