package com.selmerix.beautyphotoeditor.skinchanger;

import android.view.MotionEvent;

/**
 * The <code>PinchZoomDetector</code> class detects zooming gestures with 2 fingers.
 * 
 * Once a gesture has been detected a registered listener is notified of this
 * event.
 * 
 */

public class PinchZoomDetector {
	public interface OnScaleListener {
		public void onScale(PinchZoomDetector scaleDetector);
	}
	
	// Current scale factor
	private float scale = 1.0f; 
		
	// Step (delta) of zoom
	private float scaleStep; 
	
	private float previousDistance = 0;
	
	private float currentDistance = 0;
	
	private float minScale = 0.3f;
	
	private float prevFirstX; //X-coordinate of previously down event. Used to calculate delta value
	private float prevFirstY; //Y-coordinate of previously down event. Used to calculate delta value
	private int firstPointerId; //Id of first pointer.
	
	private float prevSecondX; //X-coordinate of previously down event. Used to calculate delta value
	private float prevSecondY; //Y-coordinate of previously down event. Used to calculate delta value
	private int secondPointerId; //Id of second pointer.
	
	private int pointerCount = 0;
	//Listener which will be called upon event
	private OnScaleListener listener;

	/**
	 * Constructor
	 */
	public PinchZoomDetector(OnScaleListener scaleListener) {
		this.listener = scaleListener;
		firstPointerId = -1;
		secondPointerId = -1;
	}
	
	/**
	 * Return the calculated scale after the touch event.
	 */
	public float getScale() {
		return scale;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		pointerCount = event.getPointerCount();
		
		switch(event.getActionMasked()) {
		// Resets the distances but keeps scale, so the next gesture starts from the current zoom.
		case MotionEvent.ACTION_UP: {
			firstPointerId = -1;
			previousDistance = 0;
			currentDistance = 0;
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			firstPointerId = event.getPointerId(event.getActionIndex());
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			secondPointerId = event.getPointerId(event.getActionIndex());
			prevFirstX = event.getX(event.findPointerIndex(firstPointerId));
			prevFirstY = event.getY(event.findPointerIndex(firstPointerId));
			
			prevSecondX = event.getX(event.findPointerIndex(secondPointerId));
			prevSecondY = event.getY(event.findPointerIndex(secondPointerId));

			// Both distances start equal, so the first move compares against the spread at the
			// moment the second finger went down.
			currentDistance = (float) Math.sqrt(Math.pow(Math.abs(prevFirstX - prevSecondX), 2) + Math.pow(Math.abs(prevFirstY - prevSecondY), 2));
			previousDistance = (float) Math.sqrt(Math.pow(Math.abs(prevFirstX - prevSecondX), 2) + Math.pow(Math.abs(prevFirstY - prevSecondY), 2));

			break;
		}
		
		case MotionEvent.ACTION_MOVE: {
			if(firstPointerId!=-1&&secondPointerId!=-1&&pointerCount>1){
				float x0 = event.getX(event.findPointerIndex(firstPointerId));
				float y0 = event.getY(event.findPointerIndex(firstPointerId));
				
				float x = event.getX(event.findPointerIndex(secondPointerId));
				float y = event.getY(event.findPointerIndex(secondPointerId));
				
				currentDistance = (float) Math.sqrt(Math.pow(Math.abs(x0 - x), 2) + Math.pow(Math.abs(y0 - y), 2));
				// Scale changes additively by the distance ratio minus one. Example: 100 to 110
				// adds 0.1, and 110 back to 100 subtracts 0.1. An unchanged distance leaves scale
				// as is.
				if(previousDistance<currentDistance) {
					scaleStep = currentDistance / previousDistance;
					scale += (scaleStep - 1);
					previousDistance = currentDistance;
				}
				else if(previousDistance>currentDistance) {
					scaleStep = previousDistance/ currentDistance;
					scale -= (scaleStep - 1);
					previousDistance = currentDistance;
				}
				
				// Clamped below at minScale (0.3); there is no upper limit.
				scale = scale >= minScale ? scale : minScale;
				
				if (listener != null)
				{
					listener.onScale(this);
				}
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// Clearing the second id stops scaling until another finger goes down and resets the
			// baseline. If the first finger lifts, the second one takes its place.
			if (event.getPointerId(event.getActionIndex()) == firstPointerId) firstPointerId = secondPointerId;
			secondPointerId = -1;
			previousDistance = 0;
			currentDistance = 0;
			break;
		}
	}
										 
		return true;
	}

}
