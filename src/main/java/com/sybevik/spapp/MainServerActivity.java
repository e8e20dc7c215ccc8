/*
 * Shows a short toast with the given message in the given context.
 */
package com.sybevik.spapp;

import android.content.Context;
import android.widget.Toast;

class MainServerActivity {
    void text(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
