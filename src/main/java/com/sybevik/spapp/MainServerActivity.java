package com.sybevik.spapp;

import android.content.Context;
import android.widget.Toast;

/**
 * Helper that shows a short toast with the given text.
 */
class MainServerActivity {
    void text(Context MainSetActivity, String sot) {
        Toast.makeText(MainSetActivity, sot, Toast.LENGTH_SHORT).show();
    }
}
