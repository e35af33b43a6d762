/*
 * Declares an activity with no code of its own, so all of its behavior comes from the platform
 * Activity class.
 */
package com.evritec.mallorder.ui;

import android.app.Activity;

public class EmptyActivity extends Activity {
}
