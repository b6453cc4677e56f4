/*
 * Displays a source bitmap scaled and centered in the view, and can also render it at full size
 * into a new bitmap. drawMode 22 draws through a color filter built from brightness, contrast and
 * saturation. Modes 0 and 11 draw the bitmap unchanged, and any other value draws nothing.
 * onSizeChanged records the view bounds as targetRect, and setBitmap builds the scaling matrix
 * from the bitmap bounds to targetRect. Each setter stores its value and invalidates, so the next
 * onDraw reflects it.
 */
package com.selmerix.beautyphotoeditor.beans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selmerix.beautyphotoeditor.utils.ColorFilterGenerator;

public class FilterView extends View {
	private Bitmap sourceBitmap;
	private Paint paint;
	private ColorMatrix colorMatrix;
	private ColorMatrixColorFilter colorFilter;

	/**
	 * Stored as floats but truncated to int when passed to ColorFilterGenerator.adjustColor, whose
	 * accepted ranges govern them.
	 */
	private float brightness, contrast, saturation;
	/**
	 * Selects how onDraw and getResultBitmap paint: 0 and 11 draw unfiltered, 22 draws filtered,
	 * and any other value draws nothing.
	 */
	private int drawMode = 0;

	private RectF sourceRect, targetRect;
	private Matrix matrix;

	private Context context;
	private OnSizeChangedListener listener;

	public FilterView(Context context) {
		super(context);
		init(context);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	public FilterView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	/**
	 * Starts paint with an identity color matrix; mode 22 replaces this filter on every draw.
	 */
	private void init(Context context) {
		this.context = context;
		colorMatrix = new ColorMatrix();
		colorFilter = new ColorMatrixColorFilter(colorMatrix);
		paint = new Paint();
		paint.setColorFilter(colorFilter);

	}

	/**
	 * Renders at the source's own pixel size into a new ARGB_8888 bitmap, without the view's
	 * scaling matrix. sourceBitmap must already be set, because its width and height size the
	 * output. With an unknown drawMode the new bitmap comes back fully transparent.
	 */
	public Bitmap getResultBitmap() {
		Bitmap temp = Bitmap.createBitmap(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		if (sourceBitmap != null) {
			switch (drawMode) {
			case 0:
				canvas.drawBitmap(sourceBitmap, 0, 0, null);
				break;
			case 11:
				canvas.drawBitmap(sourceBitmap, 0, 0, null);
				break;
			case 22:
				paint.setColorFilter(ColorFilterGenerator.adjustColor((int) brightness, (int) contrast,
						(int) saturation));
				canvas.drawBitmap(sourceBitmap, 0, 0, paint);
				break;

			}
		}
		return temp;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setBitmap has supplied sourceRect and onSizeChanged has supplied
		// targetRect.
		if (sourceBitmap != null && sourceRect != null && targetRect != null) {
			switch (drawMode) {
			case 0:
				canvas.drawBitmap(sourceBitmap, matrix, null);
				break;
			case 11:
				canvas.drawBitmap(sourceBitmap, matrix, null);
				break;
			case 22:
				paint.setColorFilter(ColorFilterGenerator.adjustColor((int) brightness, (int) contrast,
						(int) saturation));
				canvas.drawBitmap(sourceBitmap, matrix, paint);
				break;

			}
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Zero-size layouts are ignored, so targetRect is never empty. The listener is told first,
		// which lets it call setBitmap against the new bounds. After that any existing matrix is
		// refit. For example, a 400x300 bitmap in a 200x200 view scales by 0.5 to 200x150 and is
		// centered, leaving 25px bands above and below.
		if (w > 0 && h > 0) {
			targetRect = new RectF(0, 0, w, h);
			if (listener != null) {
				listener.onLayoutChanged();
			}
			if (matrix != null) {
				matrix.setRectToRect(sourceRect, targetRect,
						Matrix.ScaleToFit.CENTER);
				invalidate();
			}

		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
		// Fits the bitmap to the current view bounds with a uniform, centered scale; a new Matrix
		// replaces any earlier one.
		sourceRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix = new Matrix();
		matrix.setRectToRect(sourceRect, targetRect,
				Matrix.ScaleToFit.CENTER);

		invalidate();
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
		invalidate();
	}

	public void setContrast(float contrast) {
		this.contrast = contrast;
		invalidate();
	}

	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
		invalidate();
	}

	public void setListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
		invalidate();
	}

}
