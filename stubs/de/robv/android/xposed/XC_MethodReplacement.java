/* Stand-in for the Xposed framework (a host program no registry here serves): only what this project calls. */
package de.robv.android.xposed;

public abstract class XC_MethodReplacement extends XC_MethodHook {
	public static XC_MethodReplacement returnConstant(final Object result) {
		return new XC_MethodReplacement() {
			@Override
			protected void beforeHookedMethod(MethodHookParam param) {
				param.setResult(result);
			}
		};
	}
}
