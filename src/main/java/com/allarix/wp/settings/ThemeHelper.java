package com.allarix.wp.settings;

public class ThemeHelper {
}
