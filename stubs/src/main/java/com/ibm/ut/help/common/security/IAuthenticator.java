/*
 * Stand-in for the maker's authenticator type, which can't be had here.
 */
package com.ibm.ut.help.common.security;

public interface IAuthenticator {

	/**
	 * @return true when the signed-in user belongs to the group
	 */
	public boolean isMember(AuthDetails details, String group);
}
