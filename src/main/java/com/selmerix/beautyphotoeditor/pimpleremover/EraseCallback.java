/*
 * Notifies a listener, without arguments, that a selection is complete.
 */
package com.selmerix.beautyphotoeditor.pimpleremover;

public interface EraseCallback {
    void onSelectionComplete();
}
