/*
 * Replaces the pixels under the user's erase strokes with pixels copied from the neighbouring
 * block of the same image, one erase-rectangle width or height away in the chosen direction. Each
 * shift method paints the strokes, moved by that distance, as a soft-edged mask. It keeps only the
 * image pixels inside the mask with SRC_IN, moves those pixels back onto the stroke position and
 * lays them over the original through compositeOffset. applyShift picks the direction from an
 * action code and crops to the erase rectangle, while ObjectEraseView calls the shift methods
 * directly and keeps the whole bitmap.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.List;

public class EraseRenderer {

	/**
	 * Returns only the eraseRect region of the patched image. An action outside 1 to 4 runs no
	 * shift and just crops the input. Example: eraseRect (100,50)-(140,80) gives width 40 and
	 * height 30, so the crop is 40x30 starting at (100,50).
	 */
	public static Bitmap applyShift(int action, Context context, Bitmap bitmap,
			List<EraseStroke> strokes, Rect eraseRect, Rect contentRect) {
		int width = eraseRect.width();
		int left = eraseRect.left;
		int top = eraseRect.top;
		int height = eraseRect.height();
		// 1: left, 2: right, 3: up, 4: down
		switch (action) {
		case 2:
			bitmap = shiftRight(context, bitmap, strokes, width, left, top,
					height, contentRect);
			break;
		case 1:
			bitmap = shiftLeft(context, bitmap, strokes, width, left, top,
					height, contentRect);
			break;
		case 3:
			bitmap = shiftUp(context, bitmap, strokes, width, left, top, height,
					contentRect);
			break;
		case 4:
			bitmap = shiftDown(context, bitmap, strokes, width, left, top,
					height, contentRect);

			break;
		}
		return Bitmap.createBitmap(bitmap, left, top, width, height);
	}

	public static Bitmap shiftRight(Context context, Bitmap bitmap,
			List<EraseStroke> strokes, int width, int left, int top,
			int height, Rect clipRect) {
		// The source block to the right, from left+width to left+2*width, must fit inside the
		// image. With left 100 and width 40 the image needs at least 180 columns; otherwise the
		// bitmap is returned untouched.
		if (bitmap.getWidth() >= (left + width + width)) {
			try {
				// A transparent layer of the same size and config that ends up holding only the
				// copied pixels, limited by the clip to clipRect.
				Bitmap paintresult = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(paintresult);
				canvas.clipRect(clipRect);
				Paint pathPaint = new Paint();
				pathPaint.setStrokeCap(Cap.ROUND);
				pathPaint.setStyle(Style.STROKE);
				pathPaint.setStrokeWidth(ObjectEraseView.brushSize);
				pathPaint.setAntiAlias(true);
				// The inner blur softens the inside edge of each stroke so the copied pixels fade
				// into their surroundings. brushSize / 2 is integer division, so brush sizes 10
				// and 11 both give radius 5.
				pathPaint.setMaskFilter(new BlurMaskFilter(
						ObjectEraseView.brushSize / 2, BlurMaskFilter.Blur.INNER));
				for (EraseStroke sc : strokes) {
					// Each stroke is masked at the width it was drawn with, not the current brush
					// size.
					pathPaint.setStrokeWidth(sc.getWidth());
					int tempX1;
					int tempY1;
					Path temppath = new Path();
					List<EraseVertex> pointList = sc.getPoints();
					if (pointList != null && pointList.size() > 0) {
						tempX1 = pointList.get(0).getPointX();
						tempY1 = pointList.get(0).getPointY();
						// Every point moves right by width so the mask sits over the source
						// pixels. A point that would land past the right edge keeps its own x and
						// samples itself. Points are joined by straight lines, not the curves
						// shown on screen.
						temppath.moveTo(
								(tempX1 + width) <= bitmap.getWidth() ? (tempX1 + width)
										: tempX1, tempY1);
					}
					for (int i = 1; i < pointList.size(); i++) {
						tempX1 = pointList.get(i).getPointX();
						tempY1 = pointList.get(i).getPointY();
						temppath.lineTo(
								(tempX1 + width) <= bitmap.getWidth() ? (tempX1 + width)
										: tempX1, tempY1);
					}
					canvas.drawPath(temppath, pathPaint);
				}
				// SRC_IN keeps the image only where the mask was drawn, scaled by the mask's
				// alpha, so the blurred edges become partly transparent.
				pathPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				canvas.drawBitmap(bitmap, 0, 0, pathPaint);
				// Cropping off the first width columns moves every kept pixel left by width, back
				// onto the stroke. With width 40, a pixel copied from x 160 lands at x 120.
				Bitmap temp = Bitmap.createBitmap(paintresult, width, 0,
						paintresult.getWidth() - width, paintresult.getHeight());
				// The input is replaced only here. If anything before this throws, the catch
				// leaves the original bitmap to be returned.
				bitmap = compositeOffset(bitmap, temp, 0, 0, clipRect);
				// compositeOffset draws into a new bitmap, so both intermediate layers can be
				// freed.
				if (temp != null) {
					temp.recycle();
				}
				if (paintresult != null) {
					paintresult.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Draws patch over base with the default paint. The patch's transparent areas leave base
	 * showing, so only the patched pixels change. The canvas is base's size enlarged by x and y.
	 */
	public static Bitmap compositeOffset(Bitmap base, Bitmap patch, int x, int y,
			Rect clipRect) {
		Bitmap bmOverlay = Bitmap.createBitmap(base.getWidth() + x,
				base.getHeight() + y, Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		// The clip also covers the base draw, so every pixel of the result outside clipRect stays
		// transparent.
		canvas.clipRect(clipRect);
		canvas.drawBitmap(base, 0, 0, null);
		canvas.drawBitmap(patch, x, y, null);
		
		return bmOverlay;
	}

	public static Bitmap shiftLeft(Context context, Bitmap bitmap,
			List<EraseStroke> strokes, int width, int left, int top,
			int height, Rect clipRect) {
		// The source block to the left must start at x 0 or later. With left 100 and width 40 it
		// spans x 60 to 100.
		if ((left - width) >= 0) {
			try {

				Bitmap paintresult = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(paintresult);
				canvas.clipRect(clipRect);
				Paint pathPaint = new Paint();
				pathPaint.setStrokeCap(Cap.ROUND);
				pathPaint.setStyle(Style.STROKE);
				pathPaint.setStrokeWidth(ObjectEraseView.brushSize);
				pathPaint.setMaskFilter(new BlurMaskFilter(ObjectEraseView.brushSize / 2, BlurMaskFilter.Blur.INNER));
				pathPaint.setAntiAlias(true);
				for (EraseStroke sc : strokes) {
					pathPaint.setStrokeWidth(sc.getWidth());
					int tempX1;
					int tempY1;
					Path temppath = new Path();
					List<EraseVertex> pointList = sc.getPoints();
					if (pointList != null && pointList.size() > 0) {
						tempX1 = pointList.get(0).getPointX();
						tempY1 = pointList.get(0).getPointY();
						// Points move left by width; one that would go below x 0 keeps its own x.
						temppath.moveTo((tempX1 - width) >= 0 ? (tempX1 - width)
								: tempX1, tempY1);
					}
					for (int i = 1; i < pointList.size(); i++) {
						tempX1 = pointList.get(i).getPointX();
						tempY1 = pointList.get(i).getPointY();
						temppath.lineTo((tempX1 - width) >= 0 ? (tempX1 - width)
								: tempX1, tempY1);
					}
					canvas.drawPath(temppath, pathPaint);
				}
				pathPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				canvas.drawBitmap(bitmap, 0, 0, pathPaint);
				// Drawing the masked layer at (width, 0) moves the copied pixels right, back onto
				// the strokes. It also makes the returned bitmap width columns wider than the
				// input.
				bitmap = compositeOffset(bitmap, paintresult, width, 0, clipRect);
				if (paintresult != null) {
					paintresult.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static Bitmap shiftUp(Context context, Bitmap bitmap,
			List<EraseStroke> strokes, int width, int left, int top,
			int height, Rect clipRect) {
		// Needs a full block of height rows above the erase rectangle. With top 50 and height 30
		// the source rows are 20 to 50.
		if ((top - height) >= 0) {
			try {
				Bitmap paintresult = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(paintresult);
				canvas.clipRect(clipRect);
				Paint pathPaint = new Paint();
				pathPaint.setStrokeCap(Cap.ROUND);
				pathPaint.setStrokeWidth(ObjectEraseView.brushSize);
				pathPaint.setStyle(Style.STROKE);
				pathPaint.setMaskFilter(new BlurMaskFilter(
						ObjectEraseView.brushSize / 2, BlurMaskFilter.Blur.INNER));
				pathPaint.setAntiAlias(true);
				for (EraseStroke sc : strokes) {
					pathPaint.setStrokeWidth(sc.getWidth());
					int tempX1;
					int tempY1;
					Path temppath = new Path();
					List<EraseVertex> pointList = sc.getPoints();
					if (strokes != null && strokes.size() > 0) {
						tempX1 = pointList.get(0).getPointX();
						tempY1 = pointList.get(0).getPointY();
						// Points move up by height; one that would go above row 0 keeps its own y.
						temppath.moveTo(tempX1,
								(tempY1 - height) >= 0 ? (tempY1 - height)
										: tempY1);
					}
					for (int i = 1; i < pointList.size(); i++) {
						tempX1 = pointList.get(i).getPointX();
						tempY1 = pointList.get(i).getPointY();
						temppath.lineTo(tempX1,
								(tempY1 - height) >= 0 ? (tempY1 - height)
										: tempY1);
					}
					canvas.drawPath(temppath, pathPaint);
				}
				pathPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				canvas.drawBitmap(bitmap, 0, 0, pathPaint);
				
				// Offset (0, height) moves the copied pixels down onto the strokes and makes the
				// returned bitmap height rows taller.
				bitmap = compositeOffset(bitmap, paintresult, 0, height, clipRect);
				if (paintresult != null) {
					paintresult.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static Bitmap shiftDown(Context context, Bitmap bitmap,
			List<EraseStroke> strokes, int width, int left, int top,
			int height, Rect clipRect) {
		// Any exception here is dropped without logging, and the input bitmap is returned.
		try {
			// The block of height rows below the erase rectangle must fit. Top 50 and height 30
			// need an image at least 110 rows tall.
			if (bitmap.getHeight() >= (top + height + height)) {
				Bitmap paintresult = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(paintresult);
				canvas.clipRect(clipRect);
				Paint pathPaint = new Paint();
				pathPaint.setStrokeCap(Cap.ROUND);
				pathPaint.setStrokeWidth(ObjectEraseView.brushSize);
				pathPaint.setStyle(Style.STROKE);
				pathPaint.setMaskFilter(new BlurMaskFilter(ObjectEraseView.brushSize / 2, BlurMaskFilter.Blur.INNER));
				pathPaint.setAntiAlias(true);
				for (EraseStroke sc : strokes) {
					pathPaint.setStrokeWidth(sc.getWidth());
					int tempX1;
					int tempY1;
					Path temppath = new Path();
					List<EraseVertex> pointList = sc.getPoints();
					if (strokes != null && strokes.size() > 0) {
						tempX1 = pointList.get(0).getPointX();
						tempY1 = pointList.get(0).getPointY();
						temppath.moveTo(
								tempX1,
								(tempY1 + height) <= bitmap.getHeight() ? (tempY1 + height)
										: tempY1);
					}
					for (int i = 1; i < pointList.size(); i++) {
						tempX1 = pointList.get(i).getPointX();
						tempY1 = pointList.get(i).getPointY();
						temppath.lineTo(
								tempX1,
								(tempY1 + height) <= bitmap.getHeight() ? (tempY1 + height)
										: tempY1);
					}
					canvas.drawPath(temppath, pathPaint);
				}
				pathPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				canvas.drawBitmap(bitmap, 0, 0, pathPaint);
				
				// Dropping the first height rows moves the kept pixels up onto the strokes. With
				// height 30, a pixel sampled at row 80 lands at row 50.
				Bitmap temp = Bitmap.createBitmap(paintresult, 0, height,
						paintresult.getWidth(), paintresult.getHeight()
								- height);
				bitmap = compositeOffset(bitmap, temp, 0, 0, clipRect);
				if (temp != null) {
					temp.recycle();
				}
				if (paintresult != null) {
					paintresult.recycle();
				}
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
}
