/*
 * Tests Utils helpers on Robolectric: theme switching, whose choice onActivityCreateSetTheme
 * applies on the next create; the module check, which gives -1 with no modules list; package
 * lookup; and the online, call and music checks, each driven through a shadowed system service.
 */
package ma.wanam.torch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ma.wanam.torch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void changeToThemeRestartsAndThemeIsApplied() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// changeToTheme finishes the activity and starts a new instance of the same class, so the
		// new theme takes effect when that instance is created.
		Utils.changeToTheme(activity, Utils.THEME_WHITE);
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity.class.getName(), restart.getComponent().getClassName());

		// The white theme maps to the framework's light full-screen theme, and the default to
		// AppTheme.
		Utils.onActivityCreateSetTheme(activity);
		assertEquals(android.R.style.Theme_Light_NoTitleBar_Fullscreen, activity.getThemeResId());
		Utils.changeToTheme(activity, Utils.THEME_DEFAULT);
		Utils.onActivityCreateSetTheme(activity);
		assertEquals(R.style.AppTheme, activity.getThemeResId());
		// An unknown theme number such as 7 falls back to AppTheme.
		Utils.changeToTheme(activity, 7);
		Utils.onActivityCreateSetTheme(activity);
		assertEquals(R.style.AppTheme, activity.getThemeResId());
	}

	@Test
	public void moduleCheckWithoutModulesList() {
		assertEquals(-1, Utils.isXposedModuleEnabled(app));
	}

	@Test
	public void deviceState() {
		// The test app runs under Constants.WANAM_TORCH, while the Xposed package is not installed
		// in Robolectric's package manager.
		assertTrue(Utils.isPackageInstalled(app, Constants.WANAM_TORCH));
		assertFalse(Utils.isPackageInstalled(app, Constants.XPOSED_PACKAGE_NAME));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online needs an active network that is connected; a disconnected or missing network
		// gives false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Utils.isDeviceOnline(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Utils.isDeviceOnline(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Utils.isDeviceOnline(app));

		AudioManager audio = Utils.getManager(app);
		assertFalse(Utils.isCallActive(app));
		audio.setMode(AudioManager.MODE_IN_CALL);
		assertTrue(Utils.isCallActive(app));
		audio.setMode(AudioManager.MODE_NORMAL);

		// With null as the second argument, the result follows the shadowed audio manager's music
		// state.
		assertFalse(Utils.isMusicActive(app, null));
		shadowOf(audio).setIsMusicActive(true);
		assertTrue(Utils.isMusicActive(app, null));
		shadowOf(audio).setIsMusicActive(false);
	}
}
