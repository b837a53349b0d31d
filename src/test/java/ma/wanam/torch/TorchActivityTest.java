/*
 * Drives TorchActivity through Robolectric. Each launch toggles the torch, shown by the static
 * camera's flash mode and MainApplication's torch flag. A torch that goes on also vibrates, starts
 * an auto-off timer taken from the tochOnDelay preference, and holds a partial wake lock. The
 * TORCH_OFF and screen-on broadcasts turn it off as well. Delayed work runs only when the main
 * looper is advanced with idleFor or idle, so each time check below is exact to the second.
 */
package ma.wanam.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.time.Duration;

import ma.wanam.torch.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TorchActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void torchOff() {
		// A new process starts with the torch off.
		MainApplication.setTorchON(false);
	}

	/**
	 * Reads the private static mCamera by reflection, so the test sees the camera the activity
	 * holds.
	 */
	private static Camera camera() {
		return ReflectionHelpers.getStaticField(TorchActivity.class, "mCamera");
	}

	@Test
	public void launchTogglesTorch() {
		TorchActivity first = Robolectric.setupActivity(TorchActivity.class);
		assertNotNull(first.findViewById(R.id.surface));
		Camera camera = camera();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(MainApplication.isTorchON());

		// A launch while the torch is on switches it off, releases the camera and finishes at
		// once.
		TorchActivity second = Robolectric.setupActivity(TorchActivity.class);
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(MainApplication.isTorchON());
		assertTrue(second.isFinishing());
	}

	@Test
	public void torchGoesOffAfterDelayWithVibration() {
		TorchActivity activity = Robolectric.setupActivity(TorchActivity.class);
		Camera camera = camera();
		// The default vibration is 500 ms when no preference is set.
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// With the default five-minute delay, one second short leaves the torch on, and the last
		// second fires the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).minusSeconds(1));
		assertTrue(MainApplication.isTorchON());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(MainApplication.isTorchON());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void zeroDelaySetsNoTimerAndVibrationCanBeOff() {
		// commit writes synchronously, so the activity reads the new values when it starts; the
		// delay is stored as a string.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("tochOnDelay", "0").putBoolean("enableVibration", false).commit();
		Robolectric.setupActivity(TorchActivity.class);
		assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// A delay of 0 sets no timer, so even an hour later the torch stays on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertTrue(MainApplication.isTorchON());
	}

	@Test
	public void offBroadcastAndScreenOnTurnTorchOff() {
		ActivityController<TorchActivity> controller = Robolectric.buildActivity(TorchActivity.class).setup();
		app.sendBroadcast(new Intent(Constants.TORCH_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainApplication.isTorchON());
		assertTrue(controller.get().isFinishing());

		// With the torch off, the broadcast does nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainApplication.isTorchON());
		controller.destroy();

		TorchActivity activity = Robolectric.setupActivity(TorchActivity.class);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainApplication.isTorchON());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void torchTurnedOnAgainKeepsItsOwnDelay() {
		// Timeline: on at 0, off at 1 min, on again at 1 min. At 5 min it is still on, so the
		// first timer no longer applies, and at 6 min the second timer, counted from its own
		// start, turns it off.
		Robolectric.setupActivity(TorchActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		app.sendBroadcast(new Intent(Constants.TORCH_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.setupActivity(TorchActivity.class);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertTrue(MainApplication.isTorchON());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(MainApplication.isTorchON());
	}

	@Test
	public void partialWakeLockHeldWhileTorchIsOn() {
		ActivityController<TorchActivity> controller = Robolectric.buildActivity(TorchActivity.class).setup();
		assertTrue(MainApplication.wl.isHeld());
		// mFlags is read by reflection from the lock that MainApplication holds.
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(MainApplication.wl, "mFlags"));
		// The screen going off pauses the activity; the lock keeps the auto-off timer running.
		controller.pause().stop();
		assertTrue(MainApplication.wl.isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertFalse(MainApplication.isTorchON());
		assertFalse(MainApplication.wl.isHeld());
		controller.destroy();

		// Once the torch is off, pausing releases the lock and resuming takes it again.
		controller = Robolectric.buildActivity(TorchActivity.class).setup();
		app.sendBroadcast(new Intent(Constants.TORCH_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();
		assertFalse(MainApplication.wl.isHeld());
		controller.resume();
		assertTrue(MainApplication.wl.isHeld());
	}

	@Test
	public void appContextIsSetOnStart() {
		assertEquals(app, MainApplication.getAppContext());
	}
}
