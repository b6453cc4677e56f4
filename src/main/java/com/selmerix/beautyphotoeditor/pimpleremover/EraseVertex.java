/*
 * Holds one touch point of an erase stroke, truncated to whole-pixel coordinates.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

public class EraseVertex {
	private int pointX; 
	private int pointY;
	public EraseVertex(float x, float y) {
		this.pointX = (int)x;
		this.pointY = (int)y;
	}
	public int getPointX() {
		return this.pointX;
	}

	public int getPointY() {
		return this.pointY;
	}
}
