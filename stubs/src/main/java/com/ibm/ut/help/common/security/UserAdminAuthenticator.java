/*
 * Stand-in for the maker's user administration, which is not rebuilt here. Its settings are
 * system properties of the host:
 *   com.ibm.ut.help.common.security.access        the access type, "local" when unset
 *   com.ibm.ut.help.common.security.group.<group> the users of a group, separated by commas
 */
package com.ibm.ut.help.common.security;

import java.util.Arrays;

public class UserAdminAuthenticator implements IAuthenticator {

	/**
	 * @return the access type: "local" lets in requests from the local host alone
	 */
	public static String getAccessType() {
		return System.getProperty("com.ibm.ut.help.common.security.access", "local");
	}

	public boolean isMember(AuthDetails details, String group) {
		String users = System.getProperty("com.ibm.ut.help.common.security.group." + group, "");
		return Arrays.asList(users.split(",")).contains(details.getProperty("user"));
	}
}
