package com.allarix.wp.service;

import android.service.wallpaper.WallpaperService;

public class MyService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new Engine();
	}
}
