/*
 * Stand-in for the maker's JSON parser, which can't be had here: the parsing is handed on to
 * jackson-databind.
 */
package com.ibm.ut.help.parser.json;

import java.io.IOException;
import java.io.InputStream;

public class JSONParser {

	/**
	 * Parse a JSON text
	 * @param input the JSON text
	 * @return every object as a JSONElement, every array as a List, null for a JSON null
	 * @throws IOException when the input is empty or not JSON
	 */
	public Object parse(InputStream input) throws IOException {
		return JSONElement.MAPPER.readValue(input, Object.class);
	}
}
