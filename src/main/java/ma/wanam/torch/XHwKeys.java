/*
 * Hooks the system window policy so that a volume key, pressed while the screen is off and neither
 * a call nor music is active, launches the torch activity and is consumed. init picks the policy
 * class by SDK level and registers hookVolumeKeys as a before-hook. That hook reads the key from
 * the first argument and the context from the policy's mContext field, and setting a result skips
 * the original method.
 */
package ma.wanam.torch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.view.KeyEvent;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import ma.wanam.torch.utils.Constants;
import ma.wanam.torch.utils.Utils;

/**
 * 
 * Hardware volume keys torch switch.
 **/
public class XHwKeys {
    private static final String CLASS_PHONE_WINDOW_MANAGER = "com.android.server.policy.PhoneWindowManager";
    private static final String CLASS_PHONE_WINDOW_MANAGER_OLD = "com.android.internal.policy.impl.PhoneWindowManager";

	/**
	 * Hook the key queueing of the window policy
	 **/
    public static void init(ClassLoader classLoader, XSharedPreferences prefs) {
        try {
			// Above SDK 22 the policy lives under com.android.server.policy, otherwise under the
			// internal path. If the class is missing, the throw lands in the catch below and
			// nothing is hooked.
			Class<?> pwmClass = XposedHelpers.findClass(Build.VERSION.SDK_INT > 22 ? CLASS_PHONE_WINDOW_MANAGER
					: CLASS_PHONE_WINDOW_MANAGER_OLD, classLoader);

			// The arguments differ by version, so every form is hooked.
			XposedBridge.hookAllMethods(pwmClass, "interceptKeyBeforeQueueing", new XC_MethodHook() {
				@Override
				protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
					hookVolumeKeys(param);
				}
			});
        } catch (Throwable t) {
            XposedBridge.log(t);
        }
    }

	/**
	 * With the screen off, no call and no music, a volume key switches the torch and is consumed.
	 **/
    public static void hookVolumeKeys(XC_MethodHook.MethodHookParam param) {
		KeyEvent event = (KeyEvent) param.args[0];
		int keyCode = event.getKeyCode();

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			// If any of these checks fails, the hook sets no result, so the original method
			// handles the key normally.
			if (!pm.isScreenOn() && !Utils.isCallActive(context) && !Utils.isMusicActive(context, param.thisObject)) {
				// A launch toggles the torch.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(Constants.WANAM_TORCH, Constants.WANAM_TORCH + ".TorchActivity"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				// The volume does not change.
				param.setResult(0);
			}
		}
	}
}
