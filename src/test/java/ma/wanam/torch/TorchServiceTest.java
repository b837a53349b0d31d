/*
 * Checks TorchService's command handling with Robolectric's service controller. A start intent
 * brings it to the foreground with a notification and broadcasts STATUS_TORCH. A stop intent
 * leaves the foreground and broadcasts STATUS_PROCESSING, then STATUS_IDLE two seconds later as
 * the service stops itself. An intent with no action stops it at once.
 */
package ma.wanam.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class TorchServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the status extra of the newest broadcast after checking its action. -99 marks a
	 * missing extra, and an empty broadcast list throws.
	 */
	private int lastStatus() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(TorchService.ACTION_TORCH_NOTIFICATION_STATUS_CHANGED, last.getAction());
		return last.getIntExtra(TorchService.EXTRA_TORCH_STATUS, -99);
	}

	@Test
	public void startThenStopNotification() {
		ServiceController<TorchService> controller = Robolectric.buildService(TorchService.class,
				new Intent(TorchService.ACTION_TORCH_NOTIFICATION_START)).create().startCommand(0, 1);
		ShadowService service = shadowOf(controller.get());
		assertNotNull(service.getLastForegroundNotification());
		assertEquals(TorchService.STATUS_TORCH, lastStatus());

		// A second start is ignored.
		int sent = shadowOf(app).getBroadcastIntents().size();
		// Comparing broadcast counts shows that the repeated start sent no status.
		controller.startCommand(0, 2);
		assertEquals(sent, shadowOf(app).getBroadcastIntents().size());

		controller.withIntent(new Intent(TorchService.ACTION_TORCH_NOTIFICATION_STOP)).startCommand(0, 3);
		assertEquals(TorchService.STATUS_PROCESSING, lastStatus());
		assertTrue(service.isForegroundStopped());
		// 1999 ms after the stop the service still runs; the next millisecond reaches the 2000 ms
		// delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertFalse(service.isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(TorchService.STATUS_IDLE, lastStatus());
		assertTrue(service.isStoppedBySelf());
	}

	@Test
	public void intentWithoutActionStopsService() {
		ServiceController<TorchService> controller = Robolectric.buildService(TorchService.class, new Intent())
				.create().startCommand(0, 1);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}
}
