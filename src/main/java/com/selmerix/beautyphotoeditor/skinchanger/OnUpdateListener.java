/*
 * Declares a single no-argument callback, onUpdate, that returns nothing.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

public interface OnUpdateListener {

	public void onUpdate();
}
