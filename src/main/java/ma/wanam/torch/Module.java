package ma.wanam.torch;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/*
 * Torch Xposed Module.
 * [x] Grant torch permissions.
 * [x] Hardware volume keys torch switch.
 **/
public class Module implements IXposedHookLoadPackage {
	private static XSharedPreferences prefs;
	
	/**
     * Called once for Android loaded, and once for each new loaded package.
     */
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		// The preferences are reopened for every loaded package, not once per process.
		prefs = new XSharedPreferences("ma.wanam.torch", "ma.wanam.torch_preferences");
		prefs.makeWorldReadable();
		
		// android only
		if (lpparam.packageName.equals("android")) {							
			/* Grant torch permissions */			
			try {
				// Each hook has its own try, so a failure in one still lets the other install.
				PermissionGranter.initZygote(lpparam.classLoader);
			}
			catch(Exception ex) {
				XposedBridge.log(ex);
			}
			
			/* Hardware volume keys torch switch */
			try {
				XHwKeys.init(lpparam.classLoader, prefs);
			}
			catch(Exception ex) {
				XposedBridge.log(ex);
			}				
		}
		
		/* Xposed detection */		
		if (lpparam.packageName.equals("ma.wanam.torch")) {
			try {
				// Inside the app's own process, isActive is replaced to always return true, so the
				// app can tell that the module is loaded.
				XposedHelpers.findAndHookMethod("ma.wanam.torch.XposedChecker", lpparam.classLoader, "isActive", 
						XC_MethodReplacement.returnConstant(true));
			} catch(Throwable t) {
				XposedBridge.log(t);
			}
		}
	}	
}
