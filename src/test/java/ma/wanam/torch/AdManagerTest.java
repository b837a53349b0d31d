/*
 * Checks that loadBannerAds adds one banner, AdManager.adView, to the given layout and returns
 * that layout, and that destroyAds removes it and clears adView.
 */
package ma.wanam.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	@Test
	public void loadAndDestroyBanner() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LinearLayout layout = new LinearLayout(activity);

		assertSame(layout, AdManager.loadBannerAds(activity, layout));
		assertEquals(1, layout.getChildCount());
		// adView is a static field shared by every caller until destroyAds clears it.
		assertSame(AdManager.adView, layout.getChildAt(0));

		AdManager.destroyAds(layout);
		assertEquals(0, layout.getChildCount());
		assertNull(AdManager.adView);

		// With no layout the banner is still destroyed.
		AdManager.loadBannerAds(activity, new LinearLayout(activity));
		AdManager.destroyAds(null);
		assertNull(AdManager.adView);
	}
}
