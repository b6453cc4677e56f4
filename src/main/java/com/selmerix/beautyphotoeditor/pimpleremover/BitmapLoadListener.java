package com.selmerix.beautyphotoeditor.pimpleremover;

public interface BitmapLoadListener {

    /**
     * Signals that a bitmap has finished loading.
     */
    void onViewSizeChanged();

}
