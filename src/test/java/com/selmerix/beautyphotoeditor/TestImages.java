/*
 * Shared helpers for Robolectric tests: they build image files on disk, render and compare pixels,
 * and feed views synthetic touch events and taps. The touch helpers dispatch MotionEvents straight
 * to a view, so the view's own handling runs without a window. tap and waitFor advance the main
 * looper so that posted work completes before the next step.
 */
package com.selmerix.beautyphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Test helper: writes pictures, reads pixels, draws strokes with touch events. */
public class TestImages {

    /** A width x height PNG filled with background, with area painted in areaColor. */
    public static File writePicture(File file, int width, int height, int background, Rect area, int areaColor)
            throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the whole bitmap first; area, if given, is painted on top.
        bitmap.eraseColor(background);
        if (area != null) {
            Paint paint = new Paint();
            paint.setColor(areaColor);
            new Canvas(bitmap).drawRect(area, paint);
        }
        // Creates missing folders so tests can name nested paths such as trip/b.png.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the view draws, at its own size. */
    public static Bitmap render(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when each channel of the two colours differs by at most tolerance. */
    public static boolean near(int expected, int actual, int tolerance) {
        // Alpha is not compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }

    /** A one-finger stroke through the given x, y pairs. */
    public static void stroke(View view, float... points) {
        long time = SystemClock.uptimeMillis();
        // Index of the last x; an odd trailing value is ignored.
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event times rise with the index, so for six values DOWN is at time, the MOVEs at
            // time + 2 and time + 4, and UP at time + 5 on the last point.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, points[i], points[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + last + 1, MotionEvent.ACTION_UP,
                points[last], points[last + 1], 0));
    }

    /** The view under root that shows text, or null. */
    public static View findText(View root, String text) {
        // Depth-first: a parent is checked before its children, and the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view, then lets a frame run, as a device does between taps. */
    public static void tap(View view) {
        view.performClick();
        // Advances the clock by 20 ms and runs whatever is then due, such as posted clicks or
        // delayed messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps the label text: the click goes to the label or its nearest clickable parent. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        // Climbs from the label until it meets a clickable view; the text must be present, or view
        // is null here.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** A two-finger event with pointer 0 at (x0, y0) and pointer 1 at (x1, y1). */
    public static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        return twoFingers(action, 0, x0, y0, x1, y1);
    }

    /** A two-finger event with pointer ids first and first + 1. */
    public static MotionEvent twoFingers(int action, int first, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = first + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
        }
        long now = SystemClock.uptimeMillis();
        // Both pointers share the down time and event time; the trailing arguments give one-to-one
        // precision and zero meta state, buttons, device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Second finger down, a move to the given places, second finger up. */
    public static void twoFingerGesture(View view, float[] from, float[] to) {
        twoFingerGesture(view, 0, from, to);
    }

    /** The same, with pointer ids first and first + 1. */
    public static void twoFingerGesture(View view, int first, float[] from, float[] to) {
        // Pointer index 1 is packed into the action, marking the second pointer as the one going
        // down or up; the first finger must already be down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, first, from[0], from[1], from[2], from[3]));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, first, to[0], to[1], to[2], to[3]));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, first, to[0], to[1], to[2], to[3]));
    }

    /** Runs the main looper until the condition holds, for work that a plain thread posts back. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and returns quietly if the condition
        // never holds, so callers must assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
