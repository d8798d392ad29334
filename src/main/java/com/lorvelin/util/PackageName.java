/*
 * Passes three slash-separated package paths to native code, each keyed by its own fixed integer
 * id.
 */
package com.lorvelin.util;

import android.app.Activity;

public class PackageName {
	public static void SetupPackages( Activity context, String gameName ) {
		// Turns the app package's dots into slashes and appends gameName, so "com.example.app"
		// with "Game" gives "com/example/app/Game".
		SetPackageName
		(
			P_GAME, 
			context.getPackageName().replace('.','/') + "/" + gameName
		);

		SetPackageName(P_SERVICES, "com/lorvelin/services/classname");
		SetPackageName(P_UTILS,    "com/lorvelin/util/classname");
	}
	
	private static native void SetPackageName(int packageId, String packageName);
	
	private static final int P_GAME = 0;
	private static final int P_SERVICES = 1;
	private static final int P_UTILS = 2;
}
