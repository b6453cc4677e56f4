/*
 * Holds one erase stroke: its drawn Path, its integer width and its EraseVertex points, each
 * stored and returned by plain accessors with no checks or copying.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

import android.graphics.Path;

import java.util.List;

public class EraseStroke {

	private Path path;

	private int size;

	private List<EraseVertex> vertices;

	public Path getPath() {
		return path;
	}

	public void setWidth(int size) {
		this.size = size;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public void setPoints(List<EraseVertex> vertices) {
		this.vertices = vertices;
	}

	public int getWidth() {
		return size;
	}

	public List<EraseVertex> getPoints() {
		return vertices;
	}

}
