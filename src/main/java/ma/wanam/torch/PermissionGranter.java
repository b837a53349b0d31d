/*
 * Runs inside the system package manager to make sure this app's own package holds WAKE_LOCK and
 * VIBRATE. initZygote hooks grantPermissionsLPw, choosing its signature by SDK level, and each
 * call's after-hook hands the call to hookPermissions. hookPermissions acts only on this app's
 * package. For each missing permission it adds the name to the granted set and appends that
 * permission's group ids to the package's gids array, so the two pieces of package state change
 * together.
 */
package ma.wanam.torch;

import android.os.Build;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.util.HashSet;

/**
 * 
 * Grant torch permissions.
 **/
public class PermissionGranter {
    private static final String CLASS_PACKAGE_MANAGER_SERVICE = "com.android.server.pm.PackageManagerService";
    private static final String CLASS_PACKAGE_PARSER_PACKAGE = "android.content.pm.PackageParser.Package";
    public static final boolean DEBUG = BuildConfig.DEBUG;

    private static final String VIBRATE ="android.permission.VIBRATE";
    private static final String WAKE_LOCK = "android.permission.WAKE_LOCK";
    
	/**
	 * initialize Zygote
	 **/
    public static void initZygote(ClassLoader classLoader) {
        try { 
			Class<?> pmServiceClass = XposedHelpers.findClass(CLASS_PACKAGE_MANAGER_SERVICE, classLoader);
            
            // If the chosen signature doesn't exist, findAndHookMethod throws and the outer catch
            // only logs it, so no hook is installed and no permissions are added.
            if (Build.VERSION.SDK_INT > 20) {
				// Lollipop and later take an extra String parameter
				XposedHelpers.findAndHookMethod(pmServiceClass , "grantPermissionsLPw", CLASS_PACKAGE_PARSER_PACKAGE, 
                        boolean.class, String.class, new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                        hookPermissions(param);
                    }
                });
			}
			else {
			// for earlier Android versions
				XposedHelpers.findAndHookMethod(pmServiceClass, "grantPermissionsLPw", CLASS_PACKAGE_PARSER_PACKAGE, 
                        boolean.class, new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                        hookPermissions(param);
                    }
                });
			}
			
        } catch (Throwable t) {
            XposedBridge.log(t);
        }
    }        
    
	/**
	 * Hook permissions
	 **/
    public static void hookPermissions(XC_MethodHook.MethodHookParam param) {
		// args[0] is the package being granted permissions; for any other package name the method
		// returns without changes.
		String pkgName = (String) XposedHelpers.getObjectField(param.args[0], "packageName");
		
		if ("ma.wanam.torch".equals(pkgName)) {
			Object extras = XposedHelpers.getObjectField(param.args[0], "mExtras");
			@SuppressWarnings("unchecked")
			HashSet<String> grantedPerms = (HashSet<String>) XposedHelpers.getObjectField(extras, "grantedPermissions");            			
			Object permissions = XposedHelpers.getObjectField(XposedHelpers.getObjectField(param.thisObject, "mSettings"), "mPermissions");
			Object permission = null;
            int[] gpGids, bpGids, appended;
            
			// The contains check stops the gids from being appended a second time when
			// grantPermissionsLPw runs again for the same package.
			if (!grantedPerms.contains(WAKE_LOCK)) {
				permission = XposedHelpers.callMethod(permissions, "get", WAKE_LOCK);				
				grantedPerms.add(WAKE_LOCK);
                
                gpGids = (int[]) XposedHelpers.getObjectField(extras, "gids");
                bpGids = (int[]) XposedHelpers.getObjectField(permission, "gids");
                // appendInts is called by reflection on the service's class and its result is
                // written back. gids is read fresh in each block, so the VIBRATE step builds on
                // the array left by the WAKE_LOCK step.
                appended = (int[]) XposedHelpers.callStaticMethod(param.thisObject.getClass(), "appendInts", gpGids, bpGids);
                XposedHelpers.setObjectField(extras, "gids", appended);
			}

			if (!grantedPerms.contains(VIBRATE)) {
				permission = XposedHelpers.callMethod(permissions, "get", VIBRATE);				
				grantedPerms.add(VIBRATE);
                
				gpGids = (int[]) XposedHelpers.getObjectField(extras, "gids");
                bpGids = (int[]) XposedHelpers.getObjectField(permission, "gids");
                appended = (int[]) XposedHelpers.callStaticMethod(param.thisObject.getClass(), "appendInts", gpGids, bpGids);
                XposedHelpers.setObjectField(extras, "gids", appended);
			}
		}
	}
}
