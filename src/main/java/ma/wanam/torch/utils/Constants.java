/*
 * Holds shared string constants: the action name for switching the torch off, the preferences file
 * name, and the file paths and package name used to detect the Xposed framework and its
 * enabled-module list.
 */
package ma.wanam.torch.utils;

import android.annotation.SuppressLint;

public class Constants {
	public static final String NEW_LINE = "\n";
	public static final String WANAM_TORCH = "ma.wanam.torch";
	/**
	 * Built by appending to the package name, so the action is namespaced under this app.
	 */
	public static final String TORCH_OFF = "ma.wanam.torch" + ".action.TORCH_OFF";
	public static final String XDA_THREAD = "http://forum.xda-developers.com/showthread.php?t=2637235";
	public static final String PREFS = "ma.wanam.torch_preferences";
	public static final String GOOGLE_YOUTUBE_XPOSED_MODULE = "ma.wanam.torch.Module";
	/**
	 * The lint suppression covers the hardcoded app-data path on the next line.
	 */
	@SuppressLint("SdCardPath")
	public static final String XPOSED_FRAMEWORK_PATH = "/data/data/de.robv.android.xposed.installer/bin/XposedBridge.jar";
	public static final String XPOSED_FRAMEWORK_PATH_L = "/system/framework/XposedBridge.jar";
	@SuppressLint("SdCardPath")
	public static final String MODULES_WHITELIST = "/data/data/de.robv.android.xposed.installer/conf/modules.list";
	public static final String XPOSED_PACKAGE_NAME = "de.robv.android.xposed.installer";
	public static final String DONATE_URL = "http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID";
}
