/*
 * Toggles the camera flash as a torch on each launch. If the shared flag says the torch is off,
 * the activity opens the camera in torch mode with a preview surface and stays open. Otherwise it
 * releases the camera, clears the flag and finishes. While the torch is lit, a partial wake lock
 * keeps the process running, a receiver turns the light off on screen-on or the app's TORCH_OFF
 * broadcast, and a delayed Handler task turns it off after the preferred number of minutes.
 * Camera, handler and receiver are static, so ledOff can run from the receiver or the timer and
 * finish whichever instance last ran onCreate.
 */
package ma.wanam.torch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import ma.wanam.torch.utils.Utils;

/**
*  Torch control activity.
*  
*  Xposed Torch.
**/
public class TorchActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Latest instance from onCreate; ledOff casts it to Activity and finishes it.
	 */
	private static Context mContext; 
	private static Camera mCamera;
	private static SurfaceView preview;
    private static SurfaceHolder mHolder;	
	private static Handler mHandler;
	private static IntentFilter intentFilter;
	/**
	 * BroadcastReceiver to receive ACTION_TORCH_OFF
	 */
	private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Broadcasts that arrive while the flag is false are ignored, so a screen-on after the
			// timer has already fired does nothing.
			if(MainApplication.isTorchON())
			{
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) 
					|| intent.getAction().equals("ma.wanam.torch.action.TORCH_OFF")
					) 
				{
					  ledOff();
				}
			}
		}
	};
	
	private static SharedPreferences sharedPreferences;
	
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        mContext = this;
		setContentView(R.layout.torch_main);
		preview = findViewById(R.id.surface);
		sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(this);
		
		try {
			// Acquired here and again in onResume, and released in onPause once the torch is off, or in
			// ledOff. The isHeld check in acquireLock keeps repeated calls from stacking acquisitions.
			acquireLock();		
			
            // The shared flag, not this instance, decides the direction: a second launch while the
            // torch is lit takes the else branch, releases the camera and turns the torch off.
            if (!MainApplication.isTorchON())
			{   
				/* Vibration feedback */
				if(sharedPreferences.getBoolean("enableVibration", true))
				{
					try {
						Utils.vibrate(this);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}				
				
				intentFilter = new IntentFilter();
				intentFilter.addAction("ma.wanam.torch.action.TORCH_OFF");
				intentFilter.addAction(Intent.ACTION_SCREEN_ON);
				registerReceiver(mBroadcastReceiver, intentFilter);
				
				ledOn();				
			}
			else
			{
				try {
					mCamera.release();
					MainApplication.setTorchON(false);
				} catch (Throwable e) {
					e.printStackTrace();
				}				  
				
				finish();
			}			
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
    }	
	
	/**
	 * Turn the torch on and start delay handler for auto shut down (X) minutes.
	 */	
	public void ledOn()
	{		
		try {
			// Flash mode is set before startPreview, and the surface callback later hands the
			// holder to the camera through setPreviewDisplay.
			mCamera = Camera.open();
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(parameters);
			if (preview != null)
				mHolder = preview.getHolder();
            if (mHolder != null)
				mHolder.addCallback(this);
			mCamera.startPreview();
			
			if(mHandler == null)
			{
				mHandler = new Handler();
			}
			// Clears any pending auto-off task from an earlier lighting, so only one timer is
			// live.
			mHandler.removeCallbacksAndMessages(null);
			MainApplication.setTorchON(true);
			
			// auto OFF
			if (Integer.valueOf(sharedPreferences.getString("tochOnDelay", "5")) > 0)
			{
				// The preference is in minutes: the default "5" gives 5 * 60000 = 300000 ms. A
				// value of 0 or less skips the timer, so the torch stays on until something turns
				// it off. A non-numeric value throws NumberFormatException, which is printed after
				// the torch is already lit and the flag set.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {						
						if(MainApplication.isTorchON())
						{
						    ledOff();
						}
					}
				}, Integer.valueOf(sharedPreferences.getString("tochOnDelay", "5")) * 60000L);
			}
		}
		/**
		 * Handle preference.
		 **/
		catch(NumberFormatException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Turn the torch off.
	 */
	public static void ledOff()
    {
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);		
            mCamera.stopPreview();		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			 // Release sits in finally, so the camera is freed even when switching the flash off
			 // fails. mCamera is then cleared so later code sees no open camera.
			 mCamera.release();
			 mCamera = null;
		}

		try {
			MainApplication.setTorchON(false);
			// onPause keeps the lock while the torch is on, so this is where the lock is released
			// after a turn-off from the timer or the receiver.
			if (MainApplication.wl != null && MainApplication.wl.isHeld())
				MainApplication.wl.release();
			if (mContext != null) ((Activity) mContext).finish();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}		
    }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		  try {
				setPreviewDisplay(holder);
				
			} catch (Throwable e) {
				e.printStackTrace();
				
				try {
					this.finish();
				} catch (Throwable e1) {
					e1.printStackTrace();
				} 
			}
	  }

      private void setPreviewDisplay(SurfaceHolder holder) {
          mHolder = holder;
          // Skipped once the camera is released, for example on a surface change after ledOff. The
          // holder is still stored so that onDestroy can remove this callback.
          if (holder != null && mCamera != null) {
              try {
                  mCamera.setPreviewDisplay(mHolder);
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }

      @Override
      public void surfaceCreated(SurfaceHolder holder) {
          // The Surface has been created, now tell the camera where to draw the preview.
          try {
              setPreviewDisplay(holder);
              
		  } catch (Throwable e) {
              e.printStackTrace();
              
              try {
                  this.finish();
              } catch (Throwable e1) {
                  e1.printStackTrace();
              } 
          }
		  
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
          
      }
	  
	  
	  @Override
	protected void onDestroy() {		  
		try {
			// Only the callback and the receiver are removed here. The camera and the wake lock
			// are left to ledOff, so destroying the activity does not turn the torch off.
			if(mHolder != null)
                mHolder.removeCallback(this);
			if(mBroadcastReceiver != null)
				unregisterReceiver(mBroadcastReceiver);
	   } catch (Throwable e) {
            e.printStackTrace();
       }
        
       super.onDestroy();
	} 
	
	@Override
	protected void onResume() {
		acquireLock();
		super.onResume();
	}
	
	/**
	 * Acquire partial lock
	 */
	@SuppressWarnings("deprecation")
	private void acquireLock()
	{
		try {
			// These fields are created on first use in MainApplication, so every instance shares
			// one PowerManager and one wake lock, tagged with this class's name.
			if(MainApplication.getPm() == null)
                 MainApplication.setPm((PowerManager) getSystemService(Context.POWER_SERVICE));
			 if(MainApplication.wl == null)
                 MainApplication.wl = MainApplication.getPm().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			 if (MainApplication.wl != null && !MainApplication.wl.isHeld())
			 {
                 MainApplication.wl.acquire();
			 }
		} catch (Throwable e) {
		    e.printStackTrace();
        }
	}
	
	@Override
	protected void onPause() {
		try {
			// Kept while the torch is on, so the auto-off timer runs with the screen off.
			if (MainApplication.wl != null && MainApplication.wl.isHeld() && !MainApplication.isTorchON())
			{
				MainApplication.wl.release();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onPause();
	}
}
