/*
 * Creates one AdMob smart banner, attaches it to a layout the caller supplies and requests an ad
 * with the emulator registered as a test device. The matching teardown empties the layout and
 * destroys the banner. Both calls share the static banner field, so destroyAds acts only on the
 * banner from the latest loadBannerAds call, and a second load replaces that reference without
 * destroying the earlier view.
 */
package ma.wanam.torch;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
*  Manage AdMob banner.
*
*  Xposed Torch.
*/

public class AdManager {
        public static AdView adView;
        public static LinearLayout adLayout;
        
		/**
		* Load an AdMob banner
		**/
		public static LinearLayout loadBannerAds(Activity activity, LinearLayout layout) {
                        // Your ad unit id. Replace with your actual ad unit id.
                        // Emulator: AdRequest.DEVICE_ID_EMULATOR
                        
						try {
						    adView = new AdView(activity);                             
							adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
							adView.setAdSize(AdSize.SMART_BANNER);
							layout.addView(adView);
							AdRequest adRequest = new AdRequest.Builder()
													.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
													.build();
							adView.loadAd(adRequest);
                            
						}
                        catch (Exception e)  {
                            // Any failure is printed and swallowed, so the caller still gets the
                            // layout back, possibly without a banner in it.
                            e.printStackTrace();
						} 
                        
                        return layout;
		}
        
        
 		/**
		* Destroy AdMob banner
		**/
		public static void destroyAds(LinearLayout layout) {
                        
						try {
						    if(layout != null) {
                                layout.removeAllViews();
                            }
                            
                                // The field is cleared after destroy, so calling destroyAds again,
                                // or before any load, leaves the banner untouched.
                                if(adView != null) {
								   adView.removeAllViews();
								   adView.destroy();
								   adView = null;
                                }                            
						}
                        catch (Exception e)  {
                            e.printStackTrace();
						}    
		}           
}
