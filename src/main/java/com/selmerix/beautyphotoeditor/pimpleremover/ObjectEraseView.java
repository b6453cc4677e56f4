/*
 * ImageView that, depending on the shared touchLocked flag, either pans and zooms the picture or
 * records finger strokes over it in image coordinates. Finished strokes pile up along with every
 * point's x and y. After markStrokeDone, the next draw turns the bounding box of those points into
 * eraseRect and tells an EraseCallback context. setEraseMode queues a direction, and the following
 * onDraw runs the matching EraseRenderer shift, keeps its output as the new bitmap and clears the
 * strokes. setBitmap needs the view to have been laid out, since the image is fitted to the view's
 * size.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selmerix.beautyphotoeditor.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectEraseView extends ImageView { 
	private static final String TAG = "Touch";
	/**
	 * Two fingers this close or closer when the second one goes down do not start a zoom.
	 */
	private static final float MINIMUM_DISTANCE = 10f;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private Paint livePaint;
	private Paint pathPaint;
	private Canvas canvas;
	private Context context;
	private int maxX;
	private int minX;
	private int minY;
	private int maxY;
	private boolean strokeFinished = false;
	private float lastY;
	private float lastX;
	private Path currentPath;
	private Paint guidePaint;
	/**
	 * Every recorded x and y of all strokes since the last clear; updateBounds sorts them to find
	 * the box that becomes eraseRect.
	 */
	private ArrayList<Integer> xs = new ArrayList<Integer>();
	private ArrayList<Integer> ys = new ArrayList<Integer>();
	private Rect eraseRect;
	private List<EraseStroke> strokes;
	private Bitmap bitmap;
	private Rect contentRect;
	/**
	 * Set by setEraseMode and consumed by the next onDraw, which runs the shift once.
	 */
	private boolean actionPending = false;
	private Paint resultPaint;
	private int pendingAction;

	/**
	 * Starts the live path and records the start point for the bounding box. Resetting
	 * strokeFinished stops onDraw from rebuilding eraseRect while drawing.
	 */
	private void startStroke(float x, float y) {
		this.strokeFinished = false;
		this.currentPath = new Path();
		this.currentPath.moveTo(x, y);
		this.lastX = x;
		this.lastY = y;
		this.xs.add((int) x);
		this.ys.add((int) y);
	}
	/**
	 * Fits the bitmap to the view's current width and height, so it should run after layout. It
	 * also replaces the stroke list, discarding earlier strokes, and switches the view to a
	 * software layer.
	 */
	@SuppressLint("NewApi")
	private void setupBitmap(Bitmap bitmap) {
		this.currentPath = new Path();
		this.livePaint = new Paint();
		this.pathPaint = new Paint();
		this.guidePaint = new Paint();
		this.resultPaint = new Paint();
		// Intervals alternate drawn and skipped lengths: 5 on, 10 off, 15 on, 20 off.
		PathEffect dashPattern = new DashPathEffect(new float[] { 5f, 10f, 15f, 20f }, 0);
		this.guidePaint.setPathEffect(dashPattern);
		this.guidePaint.setAntiAlias(true);
		this.guidePaint.setDither(true);
		this.guidePaint.setStrokeWidth(3f);
		this.guidePaint.setStyle(Style.STROKE);	
		this.guidePaint.setColor(Color.BLUE);
		this.livePaint.setAntiAlias(true);
		this.livePaint.setDither(true);
		this.livePaint.setStrokeWidth(ObjectEraseView.brushSize);
		this.livePaint.setStyle(Style.STROKE);
		this.livePaint.setColor(Color.WHITE);
		// Alpha 127 draws strokes at about half opacity, so the image shows through.
		this.livePaint.setAlpha(127);
		this.pathPaint.setAntiAlias(true);
		this.pathPaint.setDither(true);
		this.pathPaint.setStrokeWidth(ObjectEraseView.brushSize);
		this.pathPaint.setStyle(Style.STROKE);
		this.pathPaint.setColor(Color.WHITE);
		this.pathPaint.setAlpha(127);
		this.bitmap = BitmapLoader.fitToSize(bitmap,this.getWidth(),this.getHeight());
		if (this.bitmap != null) {
			// When fitting yields null, contentRect keeps its previous value.
			this.contentRect = this.computeContentRect(this.bitmap);
		}
		this.strokes = new ArrayList<EraseStroke>();
		if (Build.VERSION.SDK_INT > 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public ObjectEraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		super.setClickable(true);
		// Only the ImageView matrix gets this translation; onDraw draws the bitmap itself using
		// zoom, tranX and tranY.
		this.transform.setTranslate(1f, 1f);
		this.setImageMatrix(transform);
		this.setScaleType(ScaleType.MATRIX);
	}
	public ObjectEraseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		super.setClickable(true);
		this.transform.setTranslate(1f, 1f);
		this.setImageMatrix(transform);
		this.setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Unlike the other two constructors, this one keeps the default scale type and matrix.
	 */
	public ObjectEraseView(Context context) {
		super(context);
		this.context = context;
	}
	public void setBitmap(Bitmap bitmap)  {       
		setupBitmap(bitmap);
	}
	/**
	 * Scans every pixel for the bounding box of pixels whose ARGB value is not 0. Content in
	 * columns 10..89 and rows 5..54 gives Rect(10,5,90,55), since right and bottom are exclusive.
	 * When the box is empty or only one pixel wide or tall, the previous contentRect, possibly
	 * null, is kept.
	 */
	private Rect computeContentRect(Bitmap bitmap) {
		int left = bitmap.getWidth();
		int top = bitmap.getHeight();
		int right = 0;
		int bottom = 0;
		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {
				if (bitmap.getPixel(i, j) != 0) {
					top = top > j ? j : top;
					bottom = bottom < j ? j : bottom;
					left = left > i ? i : left;
					right = right < i ? i : right;
				}
			}
		}
		if (right - left > 0 && bottom - top > 0) {
			this.contentRect = new Rect(left, top, right + 1, bottom + 1);
		}
		return this.contentRect;
	}
	/**
	 * Straight-line distance between the first two pointers; needs at least two.
	 */
	private float pointerSpacing(MotionInfo params) {
		float x = params.getX(0) - params.getX(1);
		float y = params.getY(0) - params.getY(1);
		return  (float) Math.sqrt(x * x + y * y);
	}
	/**
	 * Curves toward the midpoint of the previous and new points, using the previous point as
	 * control, which smooths the on-screen line. Last (10,10) and new (20,30) give a curve ending
	 * at (15,20).
	 */
	private void extendStroke(float x, float y) {
		this.currentPath.quadTo(this.lastX, this.lastY, (this.lastX+x)/2, (this.lastY+y)/2);
		this.lastX = x;
		this.lastY = y;
		this.xs.add((int) x);
		this.ys.add((int) y);
	}
	/**
	 * Raw points of the stroke in progress, in image coordinates, including those of the DOWN and
	 * UP events.
	 */
	private ArrayList<EraseVertex> currentPoints = new ArrayList<EraseVertex>();
	private ArrayList<ArrayList<EraseVertex>> drawnPaths = new ArrayList<ArrayList<EraseVertex>>();

	private void logTouch(MotionInfo params) {
		String[] names = {
			    "DOWN",
			    "UP",
			    "MOVE",
			    "CANCEL",
			    "OUTSIDE",
			    "POINTER_DOWN",
			    "POINTER_UP",
			    "7?",
			    "8?",
			    "9?"
		};
	    StringBuilder sb = new StringBuilder();
	    int action = params.getAction();
	    int actionCode= action& MotionEvent.ACTION_MASK;
	    sb.append("event ACTION_").append(names[actionCode]);
	    if (actionCode == MotionEvent.ACTION_POINTER_DOWN
	        || actionCode == MotionEvent.ACTION_POINTER_UP) {
	        // The shift extracts the pointer index packed above the action code.
	        sb.append("(pid ").append(action>>MotionEvent.ACTION_POINTER_ID_SHIFT);
	        sb.append(")");
	    }
	    sb.append("[");
	    for (int i = 0;i< params.getPointerCount();i++) {
	        sb.append("#").append(i);
	        sb.append("(pid ").append(params.getPointerId(i));
	        sb.append(")=").append((int)params.getX(i));
	        sb.append(",").append((int)params.getY(i));
	        if(i+1<params.getPointerCount())
	            sb.append(";");
	    }
	    sb.append("]");
	    Log.d(TAG, sb.toString());
	}

	/**
	 * Closes the path at the last point and stores it with the current brush width and the raw
	 * points. currentPoints is handed over, not copied, so a fresh list replaces it rather than
	 * clearing it. updateBounds then refreshes the box onDraw uses for eraseRect.
	 */
	private void finishStroke() {
		this.drawnPaths.add(this.currentPoints);
		this.currentPath.lineTo(this.lastX, this.lastY);
		EraseStroke stroke = new EraseStroke();
		stroke.setPath(currentPath);
		stroke.setWidth(brushSize);
		stroke.setPoints(currentPoints);
		this.strokes.add(stroke);
		this.currentPoints = new ArrayList<EraseVertex>();
		// With the live path null, onDraw stops drawing it.
		this.currentPath = null;
		this.xs.add((int) this.lastX);
		this.ys.add((int) this.lastY);
		this.updateBounds();
		EditingScreen.setResetVisible(true);
		EditingScreen.setEraseVisible(true);
		EditingScreen.setResetEnabled(false);
	}
	
	/**
	 * Empties strokes and recorded points; eraseRect and the min/max bounds keep their last
	 * values.
	 */
	private void clearAll() {
		this.strokes.clear();
		this.currentPoints.clear();
		this.drawnPaths.clear();
		this.xs.clear();
		this.ys.clear();
	}
	/**
	 * Only a context implementing EraseCallback is told; otherwise eraseRect is set with no
	 * notice.
	 */
	private void notifyEraseRect() {
		if (this.context instanceof EraseCallback) {
			((EraseCallback)this.context).onSelectionComplete(); 
		}	
	}
	/**
	 * Returns the patched eraseRect area without replacing this view's bitmap or strokes.
	 */
	public Bitmap renderResult(int action) {
		return EraseRenderer.applyShift(action, context, bitmap, strokes, eraseRect, contentRect);
	}
	/**
	 * After sorting, the first element is the minimum and the last the maximum. Points from all
	 * strokes since the last clear count, and empty lists leave the old bounds.
	 */
	public void updateBounds() {
		Collections.sort(this.xs);
		Collections.sort(this.ys);
		if (this.xs.size() > 0 && this.ys.size() > 0) {
			this.minX = this.xs.get(0);
			this.maxX = this.xs.get(xs.size() - 1);
			this.minY = this.ys.get(0);
			this.maxY = this.ys.get(ys.size() - 1);
		}
	}
	/**
	 * The next onDraw, with no action pending, builds eraseRect from the bounds and fires the
	 * callback.
	 */
	public void markStrokeDone() {
		this.strokeFinished = true;
		this.invalidate();
	}
	/**
	 * Action 1 shifts left, 2 right, 3 up, 4 down. Any other value only clears the strokes on the
	 * next draw.
	 */
	public void setEraseMode(int action) {
		this.pendingAction = action;
		this.actionPending = true;
		this.invalidate();
		EditingScreen.setResetVisible(false);
		EditingScreen.setResetEnabled(true);
	}
	public static boolean applied = true;
	/**
	 * Shared by all instances, and read by EraseRenderer for the blur radius.
	 */
	public static int brushSize = 10;
	public static boolean touchLocked = false;	//if touch is locked, strokes are drawn, else zoom and translate are applied
	public static boolean editingStarted = false;
	public static boolean changesSaved = false;
	
	public void cancelStroke() {
		clearAll();
		this.strokeFinished = false;
		this.invalidate();
	}
	public void releaseBitmap() {
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}
	/**
	 * Callers get the internal list itself, which later strokes keep extending.
	 */
	public ArrayList<ArrayList<EraseVertex>> getDrawnPath() {
		return this.drawnPaths; 
	}
	public Rect getEraseRect() {
		return this.eraseRect;
	}	
	public Bitmap getResultBitmap() {
		// Renders the image at view size, then crops to contentRect. Without a contentRect the
		// whole view-size render is returned.
		Bitmap paintresult = Bitmap.createBitmap(this.getWidth(),this.getHeight(),Config.ARGB_8888);
		Canvas canvas = new Canvas(paintresult);
		canvas.save();
		// Scale 1 and translate 0 leave the canvas unchanged, so the result ignores the on-screen
		// zoom and pan.
		canvas.scale(1f, 1f);
		canvas.translate(0, 0);
		if (this.contentRect != null) {
			canvas.clipRect(this.contentRect);
		}
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, 0f, 0f, this.resultPaint);
		}
		canvas.restore();
		if (this.contentRect == null) {
			return paintresult;
		}
		return Bitmap.createBitmap(paintresult,this.contentRect.left,this.contentRect.top,this.contentRect.width(),this.contentRect.height());
	}
	/**
	 * Draws the image, the stored strokes, then the live path. After that it either builds
	 * eraseRect once a stroke is marked done or applies a pending shift.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		this.canvas.save();
		// Scale, then translate: a screen point equals zoom times (image point + tran).
		// onTouchEvent inverts this.
		this.canvas.scale(zoom, zoom);
        this.canvas.translate(tranX, tranY);

		if (this.contentRect != null) {
			this.canvas.clipRect(this.contentRect);
		}
		if (this.bitmap != null) {
			this.canvas.drawBitmap(this.bitmap, 0, 0, this.resultPaint);
		}
		if (this.strokes != null && strokes.size() > 0) {
			for (EraseStroke sc : strokes) {					
				this.pathPaint.setStrokeWidth(sc.getWidth());
				this.canvas.drawPath(sc.getPath(), this.pathPaint);
			}
		}
		if (this.currentPath != null) {
			this.canvas.drawPath(this.currentPath, this.livePaint);
		}
		// This runs on every redraw while strokeFinished is true and nothing is pending, so the
		// callback can fire repeatedly. Bounds minX 20, minY 30, maxX 80, maxY 90 give
		// Rect(20,30,80,90).
		if (this.strokeFinished && !this.actionPending) {
			this.eraseRect = new Rect(this.minX,this.minY,this.maxX,this.maxY);
			this.notifyEraseRect();
		}
		if (this.actionPending) {
			// Cleared first so the shift runs only once.
			this.actionPending = false;
			// 1: left, 2: right, 3: up, 4: down
			switch (this.pendingAction) {
			case 2:
				this.bitmap = EraseRenderer.shiftRight(context, bitmap, strokes, 
						this.eraseRect.width(), 
						this.eraseRect.left, 
						this.eraseRect.top, 
						this.eraseRect.height(),contentRect);
				applied = false;
				EditingScreen.setEraseVisible(false);
				break;
			case 1:
				this.bitmap = EraseRenderer.shiftLeft(context, bitmap, strokes, 
						this.eraseRect.width(), 
						this.eraseRect.left, 
						this.eraseRect.top, 
						this.eraseRect.height(),contentRect);
				applied = false;
				EditingScreen.setEraseVisible(false);
				break;
			case 3:
				this.bitmap = EraseRenderer.shiftUp(context, bitmap, strokes,
						this.eraseRect.width(), 
						this.eraseRect.left, 
						this.eraseRect.top, 
						this.eraseRect.height(),contentRect);
				applied = false;
				EditingScreen.setEraseVisible(false);
				break;
			case 4:
				this.bitmap = EraseRenderer.shiftDown(context, bitmap, strokes, 
						this.eraseRect.width(), 
						this.eraseRect.left, 
						this.eraseRect.top, 
						this.eraseRect.height(),contentRect);
				applied = false;
				EditingScreen.setEraseVisible(false);
				break;
			}
			// The shifted bitmap becomes this.bitmap, so the patch stays in the image from now on.
			this.canvas.drawBitmap(this.bitmap, 0, 0, null);
			// Strokes are cleared so the next draw does not apply them again.
			this.clearAll();
		}
		this.canvas.restore();
		this.canvas = canvas;
		super.onDraw(this.canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A BitmapLoadListener context is told once the view has a non-zero size.
		if (w > 0 && h > 0 && this.context instanceof BitmapLoadListener) {
			((BitmapLoadListener)this.context).onViewSizeChanged();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	
	//touch handling for drawing 
		private float tranX = 0f;
		/**
		 * tranX and tranY are pan offsets in image pixels that the touch code keeps at or below 0.
		 * zoom runs from 1 to just under 3 in steps of 0.02.
		 */
		private float tranY = 0f;
		private float zoom = 1f;
		 /**
		  * transform drives the ImageView matrix; savedMatrix holds its state at the start of a
		  * gesture.
		  */
		 Matrix transform = new Matrix();
		 Matrix savedMatrix = new Matrix();
		int touchMode = 0;
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		float oldDist = 1f;
		private float downX;
		private float downY;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Pan and zoom mode; the else branch records strokes.
		if (!touchLocked) {
			MotionInfo params = MotionInfo.create(event);
			logTouch(params);
			switch (params.getAction()&MotionEvent.ACTION_MASK) {
			case  MotionEvent.ACTION_DOWN:
				savedMatrix.set(transform);
				startPoint.set(params.getX(), params.getY());
				Log.d(TAG, "mode=DRAG" );
				touchMode = DRAG;
				downX = event.getX();
				downY = event.getY();
				break;
			case  MotionEvent.ACTION_POINTER_DOWN:
				oldDist = this.pointerSpacing(params);
				Log.d(TAG, "oldDist=" + oldDist);
				if (oldDist > MINIMUM_DISTANCE) {
					savedMatrix.set(transform);
					this.computeMidPoint(midPoint, params);
					touchMode = ZOOM;
					Log.d(TAG, "mode=ZOOM" );
				}
				break;
			// With no break, this case continues into ACTION_POINTER_UP, so touchMode also resets
			// to 0 on the last finger's lift.
			case MotionEvent.ACTION_UP:
			{
				downX = 0f;
				downY = 0f;
			      int xDiff = (int) Math.abs(params.getX() - startPoint.x);
			        int yDiff = (int) Math.abs(params.getY() - startPoint.y);
			        int pixelError = 8;
			        // A lift within 8 pixels of the down position on both axes counts as a tap.
			        if (xDiff < pixelError && yDiff < pixelError) 
			        {
			            this.performClick();
			        }
			}
			
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				Log.d(TAG, "mode=NONE" );
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == DRAG) {
					Log.d(TAG, "mode == DRAG" );
					transform.set(savedMatrix);
		            transform.postTranslate(params.getX() - startPoint.x,
		                    params.getY() - startPoint.y);
		            // Each move event shifts tranX by a fixed 5 pixels toward the finger, whatever
		            // the distance moved. Leftward panning continues only while tranX-5 stays
		            // above -width*(zoom-1)/zoom. At zoom 2 on a 1000-pixel-wide view that limit
		            // is -500, the point where the image's right edge reaches the screen edge.
		            if(event.getX()-downX<0 ){
		            	
		            	
		            	if(-(getWidth()*(zoom-1)/zoom)<tranX-5){
		            	Log.e("translate X",""+-(getWidth()*(zoom-1)/zoom)+"  "+(tranX-5));
		            	tranX-=5;
		            	}
		            }else if(event.getX()-downX>0 ){
		            	
		            	// Rightward and downward panning stop at 0, which keeps the image's
		            	// top-left edge from leaving the view's corner.
		            	if(tranX+5<=0){
		            		tranX+=5;
		            	}
		        
		            }
		            if(event.getY()-downY<0 ){  
		            	if(-(getHeight()*(zoom-1)/zoom)<tranY-5){
		            		
			            	
		            	Log.e("translate Y",""+-(getHeight()*(zoom-1)/zoom)+"  "+(tranY-5));
		            	tranY-=5;
		            	}
		            }else if (event.getY()-downY>0) {
		            	if(tranY+5<=0){
		            		tranY+=5;
			            	}
		            }
	            
		            // Each move is compared with the previous event, not with the original
		            // touch-down.
		            downX = event.getX();
					downY = event.getY();
				} 

				else if (touchMode == ZOOM) {
					float newDist = this.pointerSpacing(params);
					Log.d(TAG, "mode == ZOOM" );
					// Spacing changes of 5 pixels or less are ignored. Each accepted change moves
					// zoom by 0.02 in the pinch direction. Zooming out also pulls tranX and tranY
					// toward 0 by 1% of the view size, capped at 0.
					if (Math.abs(newDist - oldDist) > 5f) {
						transform.set(savedMatrix);
						float scale = newDist / oldDist ;
						if (scale < 1 && (zoom-0.02>=1.0)) {
							zoom-=0.02f;
							if( tranX<0f)	tranX=Math.min(0f, tranX+getWidth()*0.01f);
							if( tranY<0f)	tranY=Math.min(0f, tranY+getHeight()*0.01f);

						}else if(scale > 1&& (zoom+0.02f)<3.0)  {
							zoom+=0.02f;

						}
						
						transform.postScale(zoom, zoom, midPoint.x, midPoint.y );
						
						oldDist = newDist;
					}
				}
				break;
			}

					// The ImageView matrix is updated only in pan and zoom mode.
					setImageMatrix(transform);
		}
		else {
			
		// Inverts onDraw's scale-then-translate. At zoom 2 with tranX -100, a touch at x 300 maps
		// to 300/2 - (-100) = 250.
		float x = event.getX();
		float y = event.getY();
		x=x/zoom-tranX;
		y=y/zoom-tranY;
		EraseVertex point = new EraseVertex(x, y);
		// Added before the switch, so every drawing event contributes a point. The switch compares
		// the unmasked action, so secondary-pointer events only add a point.
		this.currentPoints.add(point); 
		switch(event.getAction()){
	       case MotionEvent.ACTION_DOWN:
	    	   this.startStroke(x,y);
	           break;
	       case MotionEvent.ACTION_MOVE:
	    	   this.extendStroke(x,y);
	           break;
	       case MotionEvent.ACTION_UP:
	    	   this.finishStroke();
	    	   break;
	    	   
	       }
		}
		

		this.invalidate();
		return true;
	}
	/**
	 * The pinch pivot is the average of the two pointers' positions.
	 */
	private void computeMidPoint(PointF point, MotionInfo params) {
		float x = params.getX(0) + params.getX(1);
		float y = params.getY(0) + params.getY(1);

		point.set(x / 2, y / 2);
	}
	/**
	 * Affects the live path and strokes finished afterwards; stored strokes keep their own width.
	 */
	public void setBrushSize(int size) {
		if(livePaint!=null) {
			livePaint.setStrokeWidth(size);
		}
		ObjectEraseView.brushSize = size;
	}


}
