/*
 * Connects this app to the shared renderer base: construction passes the screenshot flag and
 * multisample value to the base, and the two hooks supply a fresh MyParams and a Scene built from
 * one.
 */
package com.allarix.wp.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.allarix.wp.gl.Scene;
import com.allarix.wp.lib.gl.IParams;
import com.allarix.wp.lib.gl.IScene;
import com.allarix.wp.lib.gl.JokoRenderer;
import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.lib.gl.SceneBase;
import com.allarix.wp.settings.MyParams;

public class MyRenderer extends JokoRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {
	MyParams mParams = new MyParams();
	SceneBase scene;
	
	public static final String TAG = "MyRenderer";
	
	
	public MyRenderer(Context context, boolean bScreenShot, int msaaBits) {
		super(context, bScreenShot, msaaBits);
		Logger.w(TAG, "Constructor");
	}
	
	public static JokoRenderer generate(Context context, boolean bScreenShot, int msaaBits) {
		return new MyRenderer(context, bScreenShot, msaaBits);
	}

	@Override
	public IParams generateParamsObject() {
		return new MyParams();
	}

	@Override
	public IScene generateScene(Context context, IParams params) {
		// The cast requires a MyParams, such as one from generateParamsObject; any other IParams
		// type throws ClassCastException.
		return new Scene(context, (MyParams) params);
	}
}
