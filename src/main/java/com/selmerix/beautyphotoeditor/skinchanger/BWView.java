/*
 * Shows a fitted image as an editable layer that the user paints on or erases with finger strokes,
 * or pans, pinch-zooms and rotates while zoom is enabled. A stroke is gathered in screen
 * coordinates. On release it is mapped back through the inverse of the view transform and baked
 * into a fresh copy of the layer, which is pushed onto the undo and redo history. onSizeChanged
 * fires the load listener once the view has a size, and setPickedBitmap then fits the image to
 * that size.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selmerix.beautyphotoeditor.R;
import com.selmerix.beautyphotoeditor.utils.BitmapLoader;

import java.util.ArrayList;

public class BWView extends View implements RotationGestureDetector.OnRotationListener,
        PinchZoomDetector.OnScaleListener {

    public boolean autoMode = false;
    private Context context;
    private RotationGestureDetector rotationDetector;
    private PinchZoomDetector pinchDetector;
    /**
     * When true, touches pan, pinch-zoom and rotate the layer instead of painting on it.
     */
    public boolean zoomEnabled = false;
    /**
     * Pan offset in screen pixels, built up by handleDrag and applied to points after scale and
     * rotation.
     */
    private float translateX = 0;
    private float translateY = 0;
    private BitmapHistory history;
    private OnUpdateListener viewTouchListener;
    /**
     * The first fitted image. erasedBitmap starts as the same object but is replaced by each new
     * snapshot.
     */
    private Bitmap savedBitmap;
    /**
     * While true, touches are consumed but ignored, and onDraw takes its second branch.
     */
    private boolean lookGoodMode;
    private int paintColor = Color.BLACK;

    private Path currentPath;
    private Paint paint;
    /**
     * Bounds of the fitted image's non-zero pixels. It clips both drawing and baking, and stays
     * null when none are found.
     */
    Rect imageRect;
    private float lastX;

    /**
     * Field initializers run after the View constructor, so getResources is usable here. init then
     * copies this width into the paint.
     */
    private int brushSize = getResources().getInteger(R.integer.brush_size1);
    /**
     * Strokes not yet baked into erasedBitmap. finishStroke adds one and clears the list after
     * baking, so it is empty between gestures.
     */
    private ArrayList<PathStroke> strokes = new ArrayList<>();
    private float lastY;
    private float deltaX = 0;
    private float deltaY = 0;
    private boolean dragging = false;
    int pointerCount = 0;
    private float touchX = 0;
    private float touchY = 0;
    /**
     * The current edited layer at view size. Each bake, undo or redo replaces this reference
     * rather than drawing into the bitmap.
     */
    Bitmap erasedBitmap;
    Bitmap sourceImage;
    Bitmap bwImage;
    private float zoom = 1f;

    /**
     * Committed rotation in degrees. rotationDelta holds the running gesture and is added to it on
     * ACTION_UP.
     */
    private float rotationAngle = 0f;
    private float rotationDelta = 0f;

    private OnFinishedListener loadListener;

    public BWView(Context context) {
        super(context);
        this.context = context;
        init(context);
        // Start detector.
        rotationDetector = new RotationGestureDetector(this);
        pinchDetector = new PinchZoomDetector(this);
    }

    public BWView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
        // Start detector.
        rotationDetector = new RotationGestureDetector(this);
        pinchDetector = new PinchZoomDetector(this);
    }

    public BWView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        init(context);
        // Start detector.
        rotationDetector = new RotationGestureDetector(this);
        pinchDetector = new PinchZoomDetector(this);
    }

    /**
     * Bounding box of non-zero pixels; right and bottom lie just past the last such column and row.
     * A fully transparent bitmap, or a box one pixel wide or tall, gives null.
     */
    private Rect computeImageRect(Bitmap src) {
        // Minimums start at the size and maximums at 0, so the first non-zero pixel sets all four
        // bounds.
        int xmin = src.getWidth();
        int ymin = src.getHeight();
        int xmax = 0;
        int ymax = 0;
        for (int x = 0; x < src.getWidth(); x++) {
            for (int y = 0; y < src.getHeight(); y++) {
                // The whole ARGB value is compared, so only pixels with every channel zero count
                // as empty.
                if (src.getPixel(x, y) != 0) {
                    if (ymin > y) {
                        ymin = y;
                    }
                    if (ymax < y) {
                        ymax = y;
                    }
                    if (xmin > x) {
                        xmin = x;
                    }
                    if (xmax < x) {
                        xmax = x;
                    }
                }
            }
        }

        if (xmax - xmin > 0 && ymax - ymin > 0) {
            // Adding 1 makes right and bottom exclusive: non-zero pixels only at (2,3) and (5,7)
            // give Rect(2,3,6,8).
            return new Rect(xmin, ymin, xmax + 1, ymax + 1);
        } else {
            return null;
        }
    }

    /**
     * Replaces the scale rather than multiplying it. It also stops any drag, so one-finger moves
     * do not pan again until a new ACTION_DOWN.
     */
    private void setZoomFactor(float newFactor) {
        dragging = false;
        this.zoom = newFactor;
    }

    private void startStroke(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @SuppressLint("NewApi")
    private void init(Context ctx) {
        history = new BitmapHistory();
        this.context = ctx;

        currentPath = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushSize);
        paint.setColor(Color.BLACK);

    }

    /**
     * Maps a screen-space path into bitmap space by undoing onDraw's transform. Take zoom 2,
     * translateX 100, no rotation and centre (500,500): screen point (700,500) shifts to (600,500)
     * and scales to (550,500), which onDraw draws back at (700,500).
     */
    private void transformPath(Path path, float rotation, float deltaX,
                               float deltaY, float scale, float pivotX, float pivotY) {
        // Passing the path as its own destination edits it in place, so the stroke's stored path
        // changes, and a second call moves it again.
        path.offset(deltaX, deltaY, path);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, pivotX, pivotY);
        // Rotation and uniform scaling about one pivot commute, so this order still inverts the
        // canvas's scale and rotate.
        matrix.postScale(scale, scale, pivotX, pivotY);
        path.transform(matrix);
    }

    /**
     * Pans with a one-finger drag in zoom mode. onTouchEvent calls it only when at most one
     * pointer is down.
     */
    private void handleDrag(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                dragging = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Each move adds only the distance since the previous event, because the touch
                    // point is then reset to the current position.
                    deltaX = event.getX() - touchX;
                    deltaY = event.getY() - touchY;
                    translateX += deltaX;
                    translateY += deltaY;
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                touchX = 0;
                touchY = 0;
                deltaX = 0;
                deltaY = 0;
                dragging = false;
                break;
        }
    }

    /**
     * Smooths the stroke by curving to the midpoint of the last and new points, with the last
     * point as control: last (0,0) and new (10,4) give quadTo(0,0,5,2).
     */
    private void extendStroke(float x, float y) {
        currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    private void finishStroke() {
        // The curve stops at a midpoint, so this line reaches the last touched point.
        currentPath.lineTo(lastX, lastY);
        strokes.add(new PathStroke(currentPath, brushSize, paintColor, paint));
        currentPath = new Path();

        // With no image the stroke is not baked, and the clear below discards it.
        if (erasedBitmap != null) {
            erasedBitmap = getErasedBitmap();
            history.push(erasedBitmap);
        }
        // Clearing after baking keeps onDraw and later bakes from drawing the stroke a second
        // time.
        strokes.clear();
        invalidate();
    }

    public void undo() {
        if (history.canUndo()) {
            erasedBitmap = history.undo();
            invalidate();
        }
    }

    /**
     * onDraw reads brushSize every frame, so a change also resizes a stroke still being drawn.
     */
    public void setBrushSize(int newSize) {
        brushSize = newSize;
    }

    // Mode 938 paints with the given color, mode 939 erases to transparent.
    public void applyColorMode(int colorMode, int color) {
        // Snapshots the layer, with any pending strokes, before the paint changes.
        erasedBitmap = getErasedBitmap();
        switch (colorMode) {
            case 938:
                paintColor = color;
                paint.setXfermode(null);
                break;
            case 939:
                paintColor = Color.TRANSPARENT;
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
        }
        // Any other code leaves the transfer mode as it was and only reapplies paintColor.
        paint.setColor(paintColor);
        invalidate();
    }

    @Override
    public void onRotation(RotationGestureDetector rotationDetector) {
        // Ignored outside zoom mode. The detector's rotation is kept as the running delta until
        // ACTION_UP commits it.
        if (isZoomEnabled()) {
            dragging = false;
            rotationDelta = rotationDetector.getRotation();
            invalidate();
        }
    }

    @Override
    public void onScale(PinchZoomDetector pinchDetector) {
        if (isZoomEnabled()) {
            setZoomFactor(pinchDetector.getScale());
            invalidate();
        }
    }

    public void redo() {
        if (history.canRedo()) {
            erasedBitmap = history.redo();
            invalidate();
        }
    }

    /**
     * Hands the history its bitmaps to release and recycles the current layer. Nothing is drawn
     * after that until a new image is picked.
     */
    public void release() {
        history.releaseAll(context);
        if (erasedBitmap != null) {
            erasedBitmap.recycle();
            erasedBitmap = null;
        }
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Bakes pending strokes into a new view-sized copy of erasedBitmap, mapping each stroke from
     * screen space to bitmap space.
     */
    public Bitmap getErasedBitmap() {

        Bitmap retBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBitmap);
        canvas.drawBitmap(erasedBitmap, 0, 0, null);
        // The clip is set after the base is drawn, so only the strokes are limited to the image
        // bounds.
        if (imageRect != null) {
            canvas.clipRect(imageRect);
        }
        for (PathStroke path : strokes) {
            Path newPath = path.getPath();
            // Width is divided by zoom to keep the on-screen thickness: brush 40 at zoom 2 becomes
            // 20 bitmap pixels.
            path.getPaint().setStrokeWidth(path.getSize() * (1f / zoom));
            // Only the committed rotationAngle is undone. 360 - angle turns the same way as
            // -angle.
            transformPath(newPath, 360 - rotationAngle, -translateX,
                    -translateY, 1 / zoom, canvas.getWidth() / 2,
                    canvas.getHeight() / 2);
            canvas.drawPath(newPath, paint);
        }
        return retBitmap;
    }

    public Rect getImageRect() {
        return imageRect;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Draws the current layer over the first fitted image at view size.
     */
    public Bitmap getSavedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(savedBitmap, 0, 0, null);
        canvas.drawBitmap(erasedBitmap, 0, 0, null);
        return bitmap;
    }

    public float getScale() {
        return zoom;
    }

    public float getXTranslate() {
        return translateX;
    }

    public float getYTranslate() {
        return translateY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The recycled bitmaps stay referenced, and onDraw checks isRecycled so it skips them.
        if (erasedBitmap != null)
            erasedBitmap.recycle();
        if (savedBitmap != null)
            savedBitmap.recycle();
        System.gc();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (erasedBitmap != null && !erasedBitmap.isRecycled()) {
            if (imageRect != null) {
                canvas.clipRect(imageRect);
            }
        }
        // Drawing mode: the layer is shown under the view transform, but the live stroke stays in
        // screen space under the finger.
        if (!isZoomEnabled() && erasedBitmap != null
                && !erasedBitmap.isRecycled() && !lookGoodMode) {
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.scale(zoom, zoom, canvas.getWidth() / 2,
                    canvas.getHeight() / 2);
            canvas.rotate(rotationAngle + rotationDelta,
                    canvas.getWidth() / 2, canvas.getHeight() / 2);

            canvas.drawBitmap(erasedBitmap, 0, 0, null);

            canvas.restore();
            // Translate 0, scale 1 and rotate 0 leave the canvas at identity.
            canvas.save();
            canvas.translate(0, 0);
            canvas.scale(1f, 1f, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(0f, canvas.getWidth() / 2, canvas.getHeight() / 2);

            for (PathStroke path : strokes) {
                Path newPath = path.getPath();
                transformPath(newPath, 360 - rotationAngle, -translateX,
                        -translateY, 1 / zoom, canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
                paint.setStrokeWidth(path.getSize());
                canvas.drawPath(newPath, paint);
            }

            paint.setStrokeWidth(brushSize);
            canvas.drawPath(currentPath, paint);

            canvas.restore();
        } else if (erasedBitmap != null && !erasedBitmap.isRecycled()) {
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.scale(zoom, zoom, canvas.getWidth() / 2,
                    canvas.getHeight() / 2);
            canvas.rotate(rotationAngle + rotationDelta,
                    canvas.getWidth() / 2, canvas.getHeight() / 2);

            canvas.drawBitmap(erasedBitmap, 0, 0, null);

            for (PathStroke path : strokes) {
                Path newPath = path.getPath();
                path.getPaint().setStrokeWidth(path.getSize());
                canvas.drawPath(newPath, path.getPaint());
            }

            paint.setStrokeWidth(brushSize);
            canvas.drawPath(currentPath, paint);

            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Waits for a real size, since the bitmap created in getErasedBitmap cannot be zero-sized.
        if (w > 0 && h > 0) {
            if (loadListener != null) {
                loadListener.onFinished();
                // Cleared so the listener fires only once. The paint is then reset to plain black
                // drawing.
                loadListener = null;
                applyColorMode(938, Color.BLACK);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pointerCount = event.getPointerCount();
        if (!isZoomEnabled() && !lookGoodMode) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // setViewTouchListener must be called before the first touch in drawing mode.
                    viewTouchListener.onUpdate();
                    startStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    finishStroke();
                    break;
            }
        } else {
            if (!lookGoodMode) {
                // Both detectors see every event, including the ones that also drive a one-finger
                // drag.
                rotationDetector.onTouchEvent(event);
                pinchDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture starts from zero rotation on top of rotationAngle.
                        rotationDelta = 0;
                        if (pointerCount <= 1)
                            handleDrag(event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        pointerCount = event.getPointerCount();
                        if (pointerCount <= 1)
                            handleDrag(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchX = 0;
                        touchY = 0;
                        // Commits the gesture's rotation, so later gestures and bakes start from
                        // it.
                        rotationAngle += rotationDelta;
                        rotationDelta = 0;
                        break;
                }
            }
        }
        // Always claims the event, so the view receives the rest of the gesture.
        return true;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public void setLoadListener(OnFinishedListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setLookGoodMode(boolean lookGoodMode) {
        this.lookGoodMode = lookGoodMode;
    }

    public void setPaintColor(int color) {
        paintColor = color;
        paint.setColor(paintColor);
    }

    /**
     * Ignores null. It needs the view laid out, because the image is fitted to the current width
     * and height.
     */
    public void setPickedBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            sourceImage = bitmap;
            erasedBitmap = BitmapLoader.fitToSize(bitmap, getWidth(), getHeight());
            // Scans every pixel with getPixel, so the cost grows with the view's area.
            imageRect = computeImageRect(erasedBitmap);
            savedBitmap = erasedBitmap;
            new Thread(new BWViewUpdater(this)).start();
            history.push(erasedBitmap);
            invalidate();
        }
    }

    /**
     * A grey copy of the bitmap, for BWViewUpdater.
     */
    Bitmap transformToBW(Bitmap bitmap) {
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each colour grey and keeps alpha.
        matrix.setSaturation(0);
        Paint greyPaint = new Paint();
        greyPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, greyPaint);
        return grey;
    }

    public void setViewTouchListener(OnUpdateListener touchlistener) {
        viewTouchListener = touchlistener;
    }

    public void setZoom(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

}
