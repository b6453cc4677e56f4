package com.selmerix.beautyphotoeditor.skinchanger;

import com.selmerix.colorpickerlibrary.ColorPickerDialog;

/**
 * Stores the picked colour in defaultSkinColor, then hands it to eraseView.applyColorMode. Cancelling
 * keeps the previous colour.
 */
class ManualEditColorListener implements ColorPickerDialog.OnColorPickedListener {
    final ManualEditActivity activity;
    ManualEditColorListener (ManualEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(ColorPickerDialog picker) {
    }

    @Override
    public void onColorPicked(ColorPickerDialog picker, int color) {
        activity.defaultSkinColor = color;
        activity.eraseView.applyColorMode(938, activity.defaultSkinColor);
    }
}
