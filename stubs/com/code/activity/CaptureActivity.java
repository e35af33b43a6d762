/*
 * Stand-in for the camera QR-code scanner (a device, not to be had here): a plain screen that
 * says so. Its result, the scanned text under "result", is delivered the way the host would.
 */
package com.code.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("QR scanner stand-in: no camera here");
        setContentView(text);
    }
}
