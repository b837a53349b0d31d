/*
 * Each test calls a hooked method through XposedBridge.invokeHooked, which runs the module's
 * hooks, and then checks the value and the side effects: permissions granted, a torch activity
 * started, or the module reported active. A new system-server loader per test gives fresh copies
 * of the com.android.server classes, so no test sees another's instances or statics.
 */
package ma.wanam.torch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageParser;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.KeyEvent;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;

import ma.wanam.torch.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Does the Xposed host's part: loads the module named in xposed_init for "android" and for the app, then calls hooked methods. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** The system server's class loader, where the stand-ins of com.android.server come first. */
	private ClassLoader systemServer;

	@Before
	public void loadModule() throws Throwable {
		// Loads com.android.server.* child first from target/classes and nothing else. Every other
		// class, KeyEvent, Context and PackageParser among them, comes from the test's loader, so
		// objects passed between the test, the module and these classes share one type and the
		// casts succeed.
		systemServer = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.android.server."))
					return super.loadClass(name, resolve);
				// Checking findLoadedClass under the loading lock keeps a second request from
				// defining the class again, which would throw LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		};
		// Only the first line is read and trimmed; an empty asset makes readLine return null and
		// the setup fail.
		String moduleClass = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init"))).readLine().trim();
		IXposedHookLoadPackage module = (IXposedHookLoadPackage) app.getClassLoader().loadClass(moduleClass)
				.getDeclaredConstructor().newInstance();
		// The system server load must use the custom loader so that the module's findClass calls
		// resolve the com.android.server classes in it.
		load(module, "android", systemServer);
		load(module, "ma.wanam.torch", app.getClassLoader());
	}

	private static void load(IXposedHookLoadPackage module, String packageName, ClassLoader classLoader) throws Throwable {
		XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
		lpparam.packageName = packageName;
		lpparam.classLoader = classLoader;
		module.handleLoadPackage(lpparam);
	}

	/**
	 * Builds a package that requests only CAMERA and gives it an empty PackageSetting from the
	 * system-server loader, the type the grant method casts mExtras to. It then runs
	 * grantPermissionsLPw through the hooks; the returned setting holds the result.
	 */
	private Object grant(Object pms, String packageName) throws Throwable {
		PackageParser.Package pkg = new PackageParser.Package(packageName);
		pkg.requestedPermissions.add("android.permission.CAMERA");
		pkg.mExtras = systemServer.loadClass("com.android.server.pm.PackageManagerService$PackageSetting")
				.getDeclaredConstructor().newInstance();
		Method grant = pms.getClass().getDeclaredMethod("grantPermissionsLPw", PackageParser.Package.class, boolean.class, String.class);
		XposedBridge.invokeHooked(grant, pms, pkg, false, null);
		return pkg.mExtras;
	}

	@Test
	public void grantsTorchPermissionsToThisPackageOnly() throws Throwable {
		Object pms = systemServer.loadClass("com.android.server.pm.PackageManagerService").getDeclaredConstructor().newInstance();

		Object torch = grant(pms, "ma.wanam.torch");
		assertEquals(Set.of("android.permission.CAMERA", "android.permission.WAKE_LOCK", "android.permission.VIBRATE"),
				XposedHelpers.getObjectField(torch, "grantedPermissions"));
		// gids follow grant order: 1006 for the requested CAMERA, then 3010 and 3011 from the
		// permission table for WAKE_LOCK and VIBRATE.
		assertArrayEquals(new int[] { 1006, 3010, 3011 }, (int[]) XposedHelpers.getObjectField(torch, "gids"));

		Object other = grant(pms, "com.example.other");
		assertEquals(Set.of("android.permission.CAMERA"), XposedHelpers.getObjectField(other, "grantedPermissions"));
		assertArrayEquals(new int[] { 1006 }, (int[]) XposedHelpers.getObjectField(other, "gids"));
	}

	@Test
	public void volumeKeysSwitchTorchWithScreenOff() throws Throwable {
		Object pwm = systemServer.loadClass("com.android.server.policy.PhoneWindowManager").getDeclaredConstructor().newInstance();
		XposedHelpers.setObjectField(pwm, "mContext", app);
		Method intercept = pwm.getClass().getDeclaredMethod("interceptKeyBeforeQueueing", KeyEvent.class, int.class);
		KeyEvent volumeDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// With the power manager not interactive, the hook sees the screen as off.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

		// The hook's result 0 wins. The unhooked method returns 1, ACTION_PASS_TO_USER, as the
		// later pass-through cases show.
		assertEquals(0, XposedBridge.invokeHooked(intercept, pwm, volumeDown, 0));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TorchActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The key release is consumed too but, as the null check below shows, starts nothing. A
		// camera key is not handled and passes through.
		assertEquals(0, XposedBridge.invokeHooked(intercept, pwm, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP), 0));
		assertEquals(1, XposedBridge.invokeHooked(intercept, pwm, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA), 0));
		assertNull(shadowOf(app).getNextStartedActivity());

		// A call or music passes through.
		Utils.getManager(app).setMode(AudioManager.MODE_IN_CALL);
		assertEquals(1, XposedBridge.invokeHooked(intercept, pwm, volumeDown, 0));
		Utils.getManager(app).setMode(AudioManager.MODE_NORMAL);
		shadowOf(Utils.getManager(app)).setIsMusicActive(true);
		assertEquals(1, XposedBridge.invokeHooked(intercept, pwm, volumeDown, 0));
		shadowOf(Utils.getManager(app)).setIsMusicActive(false);

		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		assertEquals(1, XposedBridge.invokeHooked(intercept, pwm, volumeDown, 0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void moduleIsDetectedInTheAppOnly() throws Throwable {
		// A direct call runs the unhooked body; only invokeHooked applies the hook registered
		// while loading the app package.
		assertFalse(XposedChecker.isActive());
		assertEquals(true, XposedBridge.invokeHooked(XposedChecker.class.getDeclaredMethod("isActive"), null));
	}
}
