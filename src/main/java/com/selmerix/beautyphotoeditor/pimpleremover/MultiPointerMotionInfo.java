/*
 * Passes pointer indexes straight to the MotionEvent, so pointer count, ids and coordinates cover
 * every pointer. getAction, getX() and getY() stay inherited from the single-pointer base.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

import android.view.MotionEvent;

public class MultiPointerMotionInfo extends MotionInfo {

	protected MultiPointerMotionInfo(MotionEvent event) {
		super(event);
	}

	@Override
	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	@Override
	public int getPointerCount() {
		return event.getPointerCount();
	}

	@Override
	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}

	@Override
	public int getPointerId(int i) {
		return event.getPointerId(i);
	}

}
