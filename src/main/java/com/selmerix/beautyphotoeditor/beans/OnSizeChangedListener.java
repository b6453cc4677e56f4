/*
 * Callback FilterView invokes on each new nonzero size, before refitting its bitmap.
 */
package com.selmerix.beautyphotoeditor.beans;

public interface OnSizeChangedListener {
	public void onLayoutChanged();
}
