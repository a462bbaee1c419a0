/*
 * Stand-in for the maker's error action type, which can't be had here: an action offered on an
 * error page, run by the script function it names.
 */
package com.ibm.ut.help.common.error;

public interface IErrorAction {

	public String getLabel();

	public void execute();

	public String getJSFunctionName();

	public String getJSFunctionBody();
}
