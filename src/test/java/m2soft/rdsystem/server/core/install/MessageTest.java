/*
 * Makes a test home, then checks that Message reads a key from its shipped resources and reports
 * Korean as the language.
 */
package m2soft.rdsystem.server.core.install;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;

class MessageTest {

	@Test
	void getReadsAShippedKey() throws Exception {
		TestHome.create();
		assertEquals("8859_1", Message.get("RDUtil_CharSet"));
		assertEquals(Message.KOREAN, Message.getLanguage());
	}
}
