/* Stand-in for Android's system-server package manager in the form that the module hooks on SDK 21 and later
 * (a host program, not rebuilt here): its permission table, a package's granted set, and the grant step. */
package com.android.server.pm;

import android.content.pm.PackageParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class PackageManagerService {
	final Settings mSettings = new Settings();

	public static class Settings {
		final HashMap<String, BasePermission> mPermissions = new HashMap<String, BasePermission>();

		Settings() {
			mPermissions.put("android.permission.CAMERA", new BasePermission(1006));
			mPermissions.put("android.permission.WAKE_LOCK", new BasePermission(3010));
			mPermissions.put("android.permission.VIBRATE", new BasePermission(3011));
		}
	}

	public static class BasePermission {
		final int[] gids;

		BasePermission(int... gids) {
			this.gids = gids;
		}
	}

	/** What a package's mExtras holds. */
	public static class PackageSetting {
		final HashSet<String> grantedPermissions = new HashSet<String>();
		int[] gids;
	}

	/** Grants the known permissions that the package requests. */
	void grantPermissionsLPw(PackageParser.Package pkg, boolean replace, String packageOfInterest) {
		// The real service checks each permission's protection level; this stub grants any
		// requested one found in the table.
		PackageSetting ps = (PackageSetting) pkg.mExtras;
		for (String name : pkg.requestedPermissions) {
			BasePermission bp = mSettings.mPermissions.get(name);
			if (bp != null && ps.grantedPermissions.add(name))
				ps.gids = appendInts(ps.gids, bp.gids);
		}
	}

	static int[] appendInts(int[] cur, int[] add) {
		if (cur == null)
			return add;
		if (add == null)
			return cur;
		// Duplicate gids are kept; the real appendInts skips them.
		int[] ret = Arrays.copyOf(cur, cur.length + add.length);
		System.arraycopy(add, 0, ret, cur.length, add.length);
		return ret;
	}
}
