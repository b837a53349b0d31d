/* Stand-in for the Xposed framework (a host program no registry here serves): only what this project calls. */
package de.robv.android.xposed;

public abstract class XC_MethodHook {
	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
	}

	protected void afterHookedMethod(MethodHookParam param) throws Throwable {
	}

	public static class MethodHookParam {
		public Object thisObject;
		public Object[] args;
		private Object result;
		boolean returnEarly;

		public Object getResult() {
			return result;
		}

		/** Set in a before-hook, the original method is skipped. */
		public void setResult(Object result) {
			this.result = result;
			returnEarly = true;
		}
	}
}
