package com.allarix.wp.lib.gl;

import android.app.Activity;

public class OpenActivity extends Activity {
}
