/*
 * Checks Messages lookups in English: a shipped text, a formatted text, a missing key, and a
 * format given an empty argument.
 */
package com.ibm.ccl.help.war.about;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.ibm.ccl.help.war.about.utils.Messages;

class MessagesTest {

	@Test
	void shippedTexts() {
		assertEquals("About", Messages.getString("title", Locale.ENGLISH));
		assertEquals("Version 2", Messages.getStringFormat("version", "2", Locale.ENGLISH));
	}

	@Test
	void aMissingKeyIsMarked() {
		// A missing key is expected back between exclamation marks rather than as an exception.
		assertEquals("!nothing!", Messages.getString("nothing", Locale.ENGLISH));
	}

	@Test
	void anEmptyFormatLeavesThePlaceholder() {
		assertEquals("Version {0}", Messages.getStringFormat("version", "", Locale.ENGLISH));
	}
}
