/*
 * Stand-in for the maker's HTML helper, which can't be had here.
 */
package com.ibm.ut.help.common.web;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

public class HTMLUtil {

	/**
	 * @return true when the host is a loopback name or address
	 */
	public static boolean isLocalHost(String host) {
		try {
			return InetAddress.getByName(host).isLoopbackAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * @return the base URL of the web application that serves the request
	 */
	public static String getICBaseURL(HttpServletRequest req) {
		return req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath();
	}
}
