/* Stand-in for the Xposed framework (a host program no registry here serves): only what this project calls,
 * plus invokeHooked, the host's part of calling a hooked method. */
package de.robv.android.xposed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {
	private static final Map<Member, List<XC_MethodHook>> hooks = new HashMap<Member, List<XC_MethodHook>>();

	/**
	 * The real framework writes this to its own log, not to standard error.
	 */
	public static void log(Throwable t) {
		t.printStackTrace();
	}

	static void hookMethod(Member method, XC_MethodHook callback) {
		if (!hooks.containsKey(method))
			hooks.put(method, new ArrayList<XC_MethodHook>());
		hooks.get(method).add(callback);
	}

	public static void hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
		for (Method method : hookClass.getDeclaredMethods()) {
			if (method.getName().equals(methodName))
				hookMethod(method, callback);
		}
	}

	/** Calls a method as the host does once it is hooked: before-hooks, the original unless a hook set a result, after-hooks. */
	public static Object invokeHooked(Method method, Object thisObject, Object... args) throws Throwable {
		List<XC_MethodHook> callbacks = hooks.containsKey(method) ? hooks.get(method) : new ArrayList<XC_MethodHook>();
		XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
		param.thisObject = thisObject;
		param.args = args;
		// A throwing hook propagates here; the real framework logs it and goes on.
		for (XC_MethodHook callback : callbacks)
			callback.beforeHookedMethod(param);
		if (!param.returnEarly) {
			method.setAccessible(true);
			try {
				param.setResult(method.invoke(thisObject, args));
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
		for (XC_MethodHook callback : callbacks)
			callback.afterHookedMethod(param);
		return param.getResult();
	}
}
