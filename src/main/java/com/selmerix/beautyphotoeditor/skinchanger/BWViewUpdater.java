/*
 * Runnable that sets the view's bwImage from transformToBW(sourceImage), then calls postInvalidate
 * so the view redraws from any thread.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

class BWViewUpdater implements Runnable {
    final BWView view;
    BWViewUpdater(BWView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.bwImage = view.transformToBW (view.sourceImage);
        view.postInvalidate();
    }
}
