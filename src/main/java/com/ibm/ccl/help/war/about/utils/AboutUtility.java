package com.ibm.ccl.help.war.about.utils;

import com.ibm.ccl.help.war.about.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class AboutUtility {
	
	public AboutUtility() {}
	
	public static final String UAWAR = "UA WAR";
	public static final String UADELIVERY = "UA Delivery WAR";
	
	/**
	 * Get Eclipse org.eclipse.help plugin version information
	 * @return org.eclipse Help version String or null if the bundle org.eclipse.help is not found
	 */
	public static String getEclipseHelpVersion() {
		String helpVersion = null;
		if (Platform.getBundle("org.eclipse.help")!=null){
			// Returns the raw Bundle-Version manifest header text. Unlike getEclipseVersion, this
			// returns null rather than "-" when the bundle is absent.
			helpVersion = Platform.getBundle("org.eclipse.help").getHeaders().get("Bundle-Version").toString();
		}
		return helpVersion;
	}

	/**
	 * Get Eclipse version information from org.eclipse.osgi plugin
	 * @return String containing Eclipse version or '-' if Bundle org.eclipse.osgi is not found
	 */
	public static String getEclipseVersion() {
		String version = "-";
		if (Platform.getBundle("org.eclipse.osgi") != null) {
			// The version of the OSGi framework bundle is reported as the Eclipse version.
			version = Platform.getBundle("org.eclipse.osgi").getVersion().toString();
		}
		return version;
	}
	
	/**
	 * Returns the WAR type
	 * @return the WAR type, with " (Commenting)" appended when the commenter bundle is present
	 */
	public static String getWARType() {
		// The updater bundle switches the type to the Delivery WAR. The commenting suffix is added
		// to either type, e.g. "UA Delivery WAR (Commenting)".
		String type = AboutUtility.UAWAR;
		if (Platform.getBundle("com.ibm.ccl.help.webapp.war.updater") != null) {
			type = AboutUtility.UADELIVERY;
		}
		if (Platform.getBundle("com.ibm.ut.commenter") != null) {
			type += " (Commenting)";
		}
		return type;
	}
	
	/**
	 * Returns the IProduct name
	 * @return the IProduct name, or "Unknown" if there is no product
	 */
	public static String getProductName() {
		IProduct p = Platform.getProduct();
		if (p == null) {
			return "Unknown";
		}
		return p.getName();
	}
	
	/**
	 * Returns the product plugin
	 * @return the product plugin
	 */
	public static String getProductPlugin() {
		IProduct p = Platform.getProduct();
		if (p == null) {
			// With no product defined, a fixed bundle name is returned instead.
			return "com.ibm.ccl.help.war.about";
		}
		return p.getDefiningBundle().getSymbolicName();
	}
	
	/**
	 * Reads base.version from this bundle's plugin.properties and returns "unknown" if the file
	 * cannot be read.
	 */
	public static String getWARVersion() {
		Bundle bundle = Activator.getDefault().getBundle();
		// Passing false uses the path as written, with no $nl$ or $os$ substitution.
		try (InputStream in = FileLocator.openStream(bundle, new Path("plugin.properties"), false)) {
			PropertyResourceBundle prBundle = new PropertyResourceBundle(in);
			return prBundle.getString("base.version");
		} catch (IOException e) {
			return "unknown";
		}
	}
}
