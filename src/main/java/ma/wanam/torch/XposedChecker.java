/*
 * Without a hook, the body always reports the module as inactive.
 */
package ma.wanam.torch;

/**
 * Xposed module detection: Module replaces isActive with true in the app's own process.
 **/
public class XposedChecker {
	public static boolean isActive() {
		return false;
	}
}
