/* Stand-in for the Xposed framework (a host program no registry here serves): only what this project calls. */
package de.robv.android.xposed;

import java.io.File;

/** Another package's preferences file, as the host reads it. */
public class XSharedPreferences {
	private final File file;

	public XSharedPreferences(String packageName, String prefFileName) {
		file = new File("/data/data/" + packageName + "/shared_prefs/" + prefFileName + ".xml");
	}

	public boolean makeWorldReadable() {
		return file.exists() && file.setReadable(true, false);
	}
}
