/*
 * Looks up a key in the locale's resource bundle and, except for Hungarian, Spanish and Polish,
 * reinterprets the value's ISO-8859-1 bytes as UTF-8. A missing bundle or key is marked rather
 * than thrown, and getStringFormat passes that text through MessageFormat with a single argument.
 */
package com.ibm.ccl.help.war.about.utils;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private Messages(){};
	
	private static final String BUNDLE_NAME = "com.ibm.ccl.help.war.about.utils.messages"; //$NON-NLS-1$

	
	/*
	 * Return a messages file string to corresponding to the locale
	 */
	public static String getString(String key, Locale locale) {
		// Stays empty if the UTF-8 decoding throws, so the caller then receives "".
		String translatedKey = "";
		try {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			String localeStr = resourceBundle.getString(key);
	
			// Values for these languages are returned as-is; others are re-decoded from ISO-8859-1 as UTF-8
			if(	locale.getLanguage().equals((new Locale("hu")).getLanguage()) ||
			    locale.getLanguage().equals((new Locale("es")).getLanguage()) ||
			    locale.getLanguage().equals((new Locale("pl")).getLanguage()) 	    	
			){
				return localeStr;
			} else {
				try {
					translatedKey = new String(localeStr.getBytes("ISO-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		} catch (MissingResourceException e) {
			// For example, a missing key "title" returns "!title!".
			return '!' + key + '!';
		}
		
		return translatedKey;
	}

	public static String getStringFormat(String key, String format, Locale locale) {
		String value = getString(key, locale);
		// An empty format skips MessageFormat, so apostrophes and braces in the value stay
		// literal.
		if(!format.equalsIgnoreCase("")){
			value = MessageFormat.format(value, format);
		}
		return value;
	}

}
