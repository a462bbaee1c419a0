/*
 * Stand-in for the maker's JSON object, which can't be had here: a map from member names to
 * values (String, a List of JSONElement, or JSONElement), written out by jackson-databind.
 */
package com.ibm.ut.help.parser.json;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

public class JSONElement extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/** Reads every JSON object as a JSONElement and writes JSONElements as JSON objects */
	static final ObjectMapper MAPPER = new ObjectMapper().registerModule(
			new SimpleModule().addAbstractTypeMapping(Map.class, JSONElement.class));

	public void setProperty(String name, String value) {
		put(name, value);
	}

	/**
	 * @return the member's value as a String, or null when it is absent
	 */
	public String getProperty(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * @return the JSON text of this object
	 */
	public String toString() {
		try {
			return MAPPER.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
