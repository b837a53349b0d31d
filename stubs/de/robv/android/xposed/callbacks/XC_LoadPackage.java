/* Stand-in for the Xposed framework (a host program no registry here serves): only what this project calls. */
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {
	public static class LoadPackageParam {
		public String packageName;
		public ClassLoader classLoader;
	}
}
