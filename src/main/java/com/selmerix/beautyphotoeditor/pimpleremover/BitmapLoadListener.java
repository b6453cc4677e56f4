package com.selmerix.beautyphotoeditor.pimpleremover;

public interface BitmapLoadListener {

    /**
     * Signals that the view has a size, so a bitmap can now be fitted to it.
     */
    void onViewSizeChanged();

}
