package com.allarix.wp.settings;

import android.app.Activity;

public class RandomizeProxy extends Activity {
}
