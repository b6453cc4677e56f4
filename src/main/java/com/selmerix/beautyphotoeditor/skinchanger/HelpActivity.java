/*
 * Shows a static help screen from the activity_help layout; nothing else runs.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.app.Activity;
import android.os.Bundle;

import com.selmerix.beautyphotoeditor.R;

/**
 * Help text for the mask and skin painting tools.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
