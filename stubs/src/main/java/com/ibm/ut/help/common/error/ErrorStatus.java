/*
 * Stand-in for the maker's error status, which can't be had here: an error message with a link
 * to a help topic and an action to offer.
 */
package com.ibm.ut.help.common.error;

import com.ibm.ut.help.parser.json.JSONElement;

import java.util.Locale;

public class ErrorStatus {

	private String id;
	private String message;
	private String pluginID;
	private String topic;
	private IErrorAction action;

	public ErrorStatus(String id, String message, String pluginID) {
		this.id = id;
		this.message = message;
		this.pluginID = pluginID;
	}

	/**
	 * Links the first of the topics under the base URL: there is no help index to search here
	 */
	public void searchForTopic(String[] hrefs, Locale locale, String baseURL) {
		if (hrefs.length > 0) {
			topic = baseURL + "/topic" + hrefs[0];
		}
	}

	public void setAction(IErrorAction action) {
		this.action = action;
	}

	public IErrorAction getAction() {
		return action;
	}

	/**
	 * @return the id, message, plug-in and topic link as a JSON object
	 */
	public JSONElement toJSON() {
		JSONElement json = new JSONElement();
		json.setProperty("id", id);
		json.setProperty("message", message);
		json.setProperty("pluginID", pluginID);
		json.setProperty("topic", topic);
		return json;
	}
}
