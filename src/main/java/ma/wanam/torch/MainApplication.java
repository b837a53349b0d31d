/*
 * Holds process-wide state in static fields that the torch activity and its callbacks share: the
 * application context captured in onCreate, a PowerManager and wake lock that the activity creates
 * on first use, and the torch-on flag that decides whether a launch lights or extinguishes the
 * torch. These values live only as long as the process.
 */
package ma.wanam.torch;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

/**
 * Xposed Torch
 **/
public class MainApplication extends Application { 
	private static Context mContext;
	private static PowerManager pm;
	private static boolean torchON = false;	
	
	public static PowerManager.WakeLock wl;	
	
	
	public static boolean stopTorch = false;
	
	
	public static boolean isTorchON() {
		return torchON;
	}

	public static void setTorchON(boolean torchON) {
		MainApplication.torchON = torchON;
	}
	
	public static PowerManager getPm() {
		return pm;
	}

	public static void setPm(PowerManager pm) {
		MainApplication.pm = pm;
	}	

	public static Context getAppContext() {
	    	return mContext;
	}

	/* 
	 * Called once the application is created.
	 **/
	 @Override
	 public void onCreate() {
	     super.onCreate();
	     mContext = getApplicationContext();
	 }	
}
