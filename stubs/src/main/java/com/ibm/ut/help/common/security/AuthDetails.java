/*
 * Stand-in for the maker's sign-in details, which can't be had here: the user and the token of
 * one sign-in.
 */
package com.ibm.ut.help.common.security;

import java.util.Properties;

public class AuthDetails {

	private Properties properties = new Properties();

	AuthDetails(String user, String token) {
		properties.setProperty("user", user);
		properties.setProperty("token", token);
	}

	/**
	 * @return the value of "user" or "token"
	 */
	public String getProperty(String name) {
		return properties.getProperty(name);
	}
}
