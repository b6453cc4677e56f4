/*
 * Wraps a MotionEvent so callers read pointer data through one interface. create first tries the
 * multi-pointer subclass and, if that fails with VerifyError, falls back to this base, which
 * reports one pointer with id 0. Here any pointer index above 0 throws, while 0 or a negative
 * index returns the event's primary coordinates.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

import android.view.MotionEvent;

public class MotionInfo {

	protected MotionEvent event;

	protected MotionInfo(MotionEvent event) {
		this.event = event;
	}

	public static MotionInfo create(MotionEvent event) {
		try {
			return new MultiPointerMotionInfo(event);
		} catch (VerifyError e) {
			return new MotionInfo(event);
		}
	}

	private void checkPointerIndex(int pointerIndex) {
		if (pointerIndex > 0) {
			throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
		}
	}

	public float getX(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getX();
	}

	public int getPointerCount() {
		return 1;
	}

	public float getY(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getY();
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public int getPointerId(int i) {
		checkPointerIndex(i);
		return 0;
	}

	public float getY() {
		return event.getY();
	}

}
