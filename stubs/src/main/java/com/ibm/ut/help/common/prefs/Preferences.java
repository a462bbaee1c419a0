/*
 * Stand-in for the maker's preference helper, which can't be had here: each call is handed on to
 * Eclipse's own preferences, the instance scope for stored values and the default scope for defaults.
 */
package com.ibm.ut.help.common.prefs;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class Preferences {

	/**
	 * @return the stored value, or "" when there is none
	 */
	public static String get(String pluginID, String name) {
		return InstanceScope.INSTANCE.getNode(pluginID).get(name, "");
	}

	/**
	 * @return the default value, or "" when there is none
	 */
	public static String getDefault(String pluginID, String name) {
		return DefaultScope.INSTANCE.getNode(pluginID).get(name, "");
	}

	public static void set(String pluginID, String name, String value) {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(pluginID);
		node.put(name, value);
		flush(node);
	}

	public static void remove(String pluginID, String name) {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(pluginID);
		node.remove(name);
		flush(node);
	}

	/** Writes the node to the workspace's settings file */
	private static void flush(IEclipsePreferences node) {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
