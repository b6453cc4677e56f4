/*
 * Declares a single no-argument callback, onFinished, that returns nothing.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

public interface OnFinishedListener {
	void onFinished();
}
