/*
 * Resolves a resource id from its type and name in the app's own package through getIdentifier,
 * which gives 0 when nothing matches.
 */
package com.cymevex.bluetoothminipay;

import android.content.Context;

/**
 * Looks up a resource id by its type and name in the app's package, so that code can find its
 * resources without naming R.
 */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
