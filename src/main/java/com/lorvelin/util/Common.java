/*
 * Static helpers used across the app: reading a key/value map from an XML resource, reverse lookup
 * in such a map, opening a URL in a viewing activity, and reading total memory from /proc/meminfo.
 * Each helper is independent and keeps no state.
 */
package com.lorvelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class Common {
	private static final String TAG = "Common";

	/**
	 * Reads an XML resource of the form <map><entry key="k">value</entry>...</map>.
	 */
	public static Map<String, String> getHashMapResource(Context context, int resourceId) {
		Map<String, String> map = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(resourceId);
		try {
			// Walks parser events up to END_DOCUMENT; nextText() consumes each entry's text, so
			// every entry adds one pair, and a repeated key keeps its last value.
			for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlResourceParser.START_TAG && parser.getName().equals("entry")) {
					String key = parser.getAttributeValue(null, "key");
					map.put(key, parser.nextText());
				}
			}
		} catch (Exception e) {
			// On a read or parse error the map keeps the pairs read so far and is still returned.
			Log.e(TAG, "Cannot read resource " + resourceId, e);
		} finally {
			parser.close();
		}
		return map;
	}

	public static String getKeyByValue(Map<String, String> map, String value) {
		// Linear scan; when several keys share the value, the first one in HashMap iteration order
		// is returned, and that order is unspecified.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue().equals(value))
				return entry.getKey();
		}
		return null;
	}

	public static void openWebSite(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Total memory in MB, from the MemTotal line of /proc/meminfo; 0 when it cannot be read.
	 */
	public static long getTotalMemory() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// All non-digits are stripped, so "MemTotal: 3906788 kB" gives 3906788 kB, and
				// dividing by 1024 gives 3815 MB.
				if (line.startsWith("MemTotal:"))
					return Long.parseLong(line.replaceAll("\\D", "")) / 1024;
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot read total memory", e);
		}
		return 0;
	}
}
