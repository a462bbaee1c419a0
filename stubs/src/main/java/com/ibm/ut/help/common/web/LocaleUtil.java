/*
 * Stand-in for the maker's locale helper, which can't be had here.
 */
package com.ibm.ut.help.common.web;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LocaleUtil {

	/**
	 * @return the locale the request asks for
	 */
	public static Locale getLocale(HttpServletRequest req) {
		return req.getLocale();
	}
}
