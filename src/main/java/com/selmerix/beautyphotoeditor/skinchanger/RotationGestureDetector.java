package com.selmerix.beautyphotoeditor.skinchanger;

import android.view.MotionEvent;

/**
 * The <code>RotationGestureDetector</code> class detects rotation gestures
 * made with 2 fingers. Once a gesture has been detected a registered listener
 * is notified of this event.
 * 
 */
public class RotationGestureDetector {
	
	/*
	* Listener which must be implemented which is used by 
	* RotationGestureDetector to perform callbacks to any 
	* implementing class which is registered to a 
	* RotationGestureDetector via the constructor. 
	*/
	public interface OnRotationListener {
		public void onRotation(RotationGestureDetector rotationDetector);
	}
	
	private float prevFirstX; //X-coordinate of previously down event. Used to calculate delta value
	private float prevFirstY; //Y-coordinate of previously down event. Used to calculate delta value
	private int firstPointerId; //Id of first pointer.
	
	private float prevSecondX; //X-coordinate of previously down event. Used to calculate delta value
	private float prevSecondY; //Y-coordinate of previously down event. Used to calculate delta value
	private int secondPointerId; //Id of second pointer.
	private float rotation;
	private int pointerCount = 0;
	
	private OnRotationListener listener;
	
	/**
	 * Constructor
	 */
	public RotationGestureDetector(OnRotationListener listener) {
		this.listener = listener;
		firstPointerId = -1;
		secondPointerId = -1;
	}
	
	/**
	 * Return the rotation angle of the 2 fingers
	 */
	private float angleBetween(float sx, float sy, float ex, float ey, float p_sx, float p_sy, float p_ex, float p_ey) {
		float a = (float)Math.atan2(sy - ey, sx - ex);
		float b = (float)Math.atan2(p_sy - p_ey, p_sx - p_ex);
		float result = (float) Math.toDegrees(a - b) % 360;
		if(result < -180) result += 360.0f;
		if(result > 180) result -= 360.0f;
		return result;
	}
	
	/**
	 * Get Rotation;
	 */
	public float getRotation(){
		return rotation;
	}
	
	/**
	 * This function will calculate the rotation gesture based
	 * on the given motion event. 
	 */
	public boolean onTouchEvent(MotionEvent event) {
		pointerCount = event.getPointerCount();
		
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_UP: {
				firstPointerId = -1;
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				// The first finger's id must be set here before POINTER_DOWN looks it up.
				firstPointerId = event.getPointerId(event.getActionIndex());
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				secondPointerId = event.getPointerId(event.getActionIndex());
				// Start positions are captured only when the second finger goes down. Rotation is
				// therefore the total angle since then, not a per-move delta.
				prevFirstX = event.getX(event.findPointerIndex(firstPointerId));
				prevFirstY = event.getY(event.findPointerIndex(firstPointerId));
				
				prevSecondX = event.getX(event.findPointerIndex(secondPointerId));
				prevSecondY = event.getY(event.findPointerIndex(secondPointerId));

				break;
			}
			
			case MotionEvent.ACTION_MOVE: {
				// Moves are ignored until both ids are set and at least two pointers are down.
				if(firstPointerId!=-1&&secondPointerId!=-1&&pointerCount>1){
					float x0 = event.getX(event.findPointerIndex(firstPointerId));
					float y0 = event.getY(event.findPointerIndex(firstPointerId));
					float x = event.getX(event.findPointerIndex(secondPointerId));
					float y = event.getY(event.findPointerIndex(secondPointerId));
					
					rotation = angleBetween(x, y, x0, y0, prevSecondX, prevSecondY, prevFirstX, prevFirstY);
					if (listener != null) {
						listener.onRotation(this);
					}
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				// Any non-last finger lifting clears the second id; if it was the first finger, the
				// second one takes its place. Rotation then stops until another finger goes down.
				if (event.getPointerId(event.getActionIndex()) == firstPointerId) firstPointerId = secondPointerId;
				secondPointerId = -1;
				break;
			}
		}
		
		// Always returns true, consuming every event passed in.
		return true;
	}
}
