/*
 * Holds a path with its size, colour and paint as given. Path, size and paint are readable through
 * getters; colour is stored but has no getter.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.graphics.Paint;
import android.graphics.Path;

public class PathStroke {
	private Path path;
	private Paint paint;
	private int size;
    private int color;
	
	public PathStroke(Path path, int size,int color, Paint paint) {
		this.path = path;
		this.size = size;
		this.paint = paint;
		this.color = color;
	}
	
	public Path getPath() {
		return path;
	}
	
	public int getSize() {
		return size;
	}
	
	public Paint getPaint() {
		return paint;
	}
}
