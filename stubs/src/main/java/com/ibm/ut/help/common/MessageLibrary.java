/*
 * Stand-in for the maker's message library, which can't be had here: the texts of the error ids
 * are read from errors.properties beside it.
 */
package com.ibm.ut.help.common;

import java.util.Locale;
import java.util.ResourceBundle;

public class MessageLibrary {

	/**
	 * @return the text of the error id in the locale
	 */
	public static String getError(String id, Locale locale) {
		return ResourceBundle.getBundle("com.ibm.ut.help.common.errors", locale).getString(id);
	}
}
