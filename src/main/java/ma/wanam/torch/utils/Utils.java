/*
 * Static helpers that query system services for call mode, music playback, connectivity and
 * vibration, check installed packages and whether this app appears in the Xposed module list, and
 * switch themes. The AudioManager is cached in a static field on first use and shared by the audio
 * checks. Theme switching takes two calls: changeToTheme stores the choice and restarts the
 * activity, and the restarted activity must call onActivityCreateSetTheme before inflating its
 * layout so the stored value applies.
 */
package ma.wanam.torch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;

import de.robv.android.xposed.XposedHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Scanner;

import ma.wanam.torch.R;

public class Utils {
	// loads only when needed
	private static AudioManager manager = null;

	// THEMES
	private static int sTheme;
	public final static int THEME_DEFAULT = 0;
	public final static int THEME_WHITE = 1;

	public static PackageInfo pInfo;

	public static AudioManager getManager(Context context) {
		// Fetched from the first context passed in; later calls reuse it whatever context they
		// get.
		if (manager == null)
			manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return manager;
	}

	public static boolean isDeviceOnline(Context ctx){
		boolean isConnected = false;
		try{
			ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
			// No active network leaves the result false, and any exception also yields false.
			if (netInfo != null)
				isConnected = netInfo.isConnected(); 
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isConnected;
	}
	
	public static boolean isCallActive(Context context) {
		return (getManager(context).getMode() == AudioManager.MODE_IN_CALL);
	}

	@SuppressWarnings("deprecation")
	public static boolean isMusicActive(Context context, Object mInstance) {
		// Below API 21 the answer comes from calling isMusicActive reflectively on the given
		// instance; from 21 on the cached AudioManager is asked and mInstance is ignored.
		if (Build.VERSION.SDK_INT < 21) { // 5.0
			return (Boolean) XposedHelpers.callMethod(mInstance, "isMusicActive");
		} else {
			return getManager(context).isMusicActive();
		}
	}

	public static void vibrate(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	}

	public static boolean isPackageInstalled(Context context, String pack) {
		// Lists every installed application and compares package names exactly; no match returns
		// false.
		List<ApplicationInfo> l = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		boolean ret = false;
		for (ApplicationInfo ai : l) {
			if (ai.packageName.equals(pack)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	// -1: list missing or unreadable, 0: FALSE, 1: TRUE
	public static int isXposedModuleEnabled(Context context) {
		// Stays -1 unless the list exists and is readable; an exception after scanning starts
		// keeps whatever value was reached, 0 or 1.
		int ret = -1;
		Scanner s = null;
		try {
			File list = new File(Constants.MODULES_WHITELIST);
			if (list.exists() && list.canRead()) {
				String apkPath = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.sourceDir;
				s = new Scanner(list);
				ret = 0;
				while (s.hasNextLine()) {
					String line = s.nextLine();
					// Substring match over every line, so any line containing the APK path sets 1
					// and later lines cannot reset it.
					if (line.contains(apkPath))
						ret = 1;
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		} catch (Throwable e3) {
			e3.printStackTrace();
		} finally {
			// Closes the scanner on every path, including exceptions, once it was opened.
			if (s != null)
				s.close();
		}
		return ret;
	}

	public static void changeToTheme(Activity activity, int theme) {
		// Static, so the choice is shared by all activities and lasts only while the process
		// lives.
		sTheme = theme;
		activity.finish();
		// Starting a new instance of the same activity class makes its onCreate run again and read
		// sTheme.
		activity.startActivity(new Intent(activity, activity.getClass()));
	}

	/** Set the theme of the activity, according to the configuration. */
	public static void onActivityCreateSetTheme(Activity activity) {
		switch (sTheme) {
		// Any unrecognised value falls through to the default theme.
		default:
		case THEME_DEFAULT:
			activity.setTheme(R.style.AppTheme);
			break;
		case THEME_WHITE:
			activity.setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			break;
		}
	}
}
