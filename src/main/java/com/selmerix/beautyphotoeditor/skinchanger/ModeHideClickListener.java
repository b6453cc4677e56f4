/*
 * On click, starts the zoom_out animation on the activity's instruction container and sets the
 * container to GONE.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selmerix.beautyphotoeditor.R;

class ModeHideClickListener implements View.OnClickListener {
    final ModeSelectionActivity activity;
    ModeHideClickListener (ModeSelectionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Animation zoomOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.zoom_out);
        activity.instructionContainer.startAnimation(zoomOut);
        // Visibility is set right after the animation starts, not when it ends.
        activity.instructionContainer.setVisibility(View.GONE);
    }
}
