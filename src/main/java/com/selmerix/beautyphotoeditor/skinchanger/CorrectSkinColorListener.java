package com.selmerix.beautyphotoeditor.skinchanger;

import com.selmerix.colorpickerlibrary.ColorPickerDialog;

/**
 * Stores the picked colour in initialColor, then hands it to eraseView.applyColorMode. Cancelling
 * keeps the previous colour.
 */
class CorrectSkinColorListener implements ColorPickerDialog.OnColorPickedListener {
    final CorrectSkinActivity activity;
    CorrectSkinColorListener (CorrectSkinActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(ColorPickerDialog picker) {
    }

    @Override
    public void onColorPicked(ColorPickerDialog picker, int color) {
        activity.initialColor = color;
        activity.eraseView.applyColorMode(938, activity.initialColor);
    }
}
