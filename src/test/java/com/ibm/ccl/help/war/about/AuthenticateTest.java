/*
 * Runs Activator.authenticate against mocked servlet requests and responses under each access
 * setting. Every test starts from the same stubbed request. Afterwards the two system properties
 * that select the access type and list the waradmins group are cleared, so no setting carries into
 * the next test. signIn switches access to basic and supplies a Basic Authorization header for a
 * user. The tests tell passing from refusal by whether a status or error was set on the response,
 * and by what was written into the captured body.
 */
package com.ibm.ccl.help.war.about;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The access check of Activator.authenticate, with the sign-in settings of the README */
class AuthenticateTest {

	HttpServletRequest req = mock(HttpServletRequest.class);
	HttpServletResponse resp = mock(HttpServletResponse.class);
	/**
	 * JUnit builds a new instance for each test method, so each test gets fresh mocks and an empty
	 * body; the response's writer appends into body so the test can read what was sent.
	 */
	StringWriter body = new StringWriter();

	@BeforeEach
	void request() throws Exception {
		when(req.getLocale()).thenReturn(Locale.ENGLISH);
		when(req.getScheme()).thenReturn("http");
		when(req.getServerName()).thenReturn("localhost");
		when(req.getServerPort()).thenReturn(8080);
		when(req.getContextPath()).thenReturn("/help");
		when(resp.getWriter()).thenReturn(new PrintWriter(body));
		// Only the user admin is in waradmins, so signIn("admin") passes and signIn("guest") is
		// refused.
		System.setProperty("com.ibm.ut.help.common.security.group.waradmins", "admin");
	}

	@AfterEach
	void clear() {
		System.clearProperty("com.ibm.ut.help.common.security.access");
		System.clearProperty("com.ibm.ut.help.common.security.group.waradmins");
	}

	void signIn(String user) {
		System.setProperty("com.ibm.ut.help.common.security.access", "basic");
		// The password is fixed because the sign-in splits the decoded text at the colon and keeps
		// only the user part, so "guest:secret" yields the user guest.
		String credentials = Base64.getEncoder().encodeToString((user + ":secret").getBytes(StandardCharsets.UTF_8));
		when(req.getHeader("Authorization")).thenReturn("Basic " + credentials);
	}

	@Test
	void localAccessLetsInTheLocalHostAlone() throws Exception {
		when(req.getRemoteHost()).thenReturn("127.0.0.1");
		Activator.authenticate(req, resp);
		verify(resp, never()).setStatus(anyInt());

		when(req.getRemoteHost()).thenReturn("10.1.2.3");
		Activator.authenticate(req, resp);
		// The same mock serves both calls, so this verify finds the single 403 set for the remote
		// address 10.1.2.3.
		verify(resp).setStatus(HttpServletResponse.SC_FORBIDDEN);
		assertTrue(body.toString().contains("CRRHS0102I"));
		assertTrue(body.toString().contains("http://localhost:8080/help/topic/com.ibm.help.common.rational.remote.rcp.doc/topics/t_password.html"));
	}

	@Test
	void noCredentialsGetTheChallenge() throws Exception {
		System.setProperty("com.ibm.ut.help.common.security.access", "basic");
		Activator.authenticate(req, resp);
		// No Authorization header is stubbed, so the mock returns null for it, and the sign-in
		// answers with the Basic challenge and an error instead of a sign-in.
		verify(resp).setHeader("WWW-Authenticate", "Basic realm=\"A username and password is required for access to the Configuration panel.\"");
		verify(resp).sendError(anyInt(), anyString());
	}

	@Test
	void aMemberOfWaradminsPasses() throws Exception {
		signIn("admin");
		Activator.authenticate(req, resp);
		verify(resp, never()).setStatus(anyInt());
		verify(resp, never()).sendError(anyInt(), anyString());
		// An empty body shows that nothing at all was written for a member.
		assertEquals("", body.toString());
	}

	@Test
	void anotherUserGetsTheErrorPageWithLogOut() throws Exception {
		signIn("guest");
		Activator.authenticate(req, resp);
		verify(resp).setStatus(HttpServletResponse.SC_FORBIDDEN);
		assertTrue(body.toString().contains("<button onclick=\"logout()\">Log Out?</button>"));
		assertTrue(body.toString().contains("dojo.cookie('com.ibm.ut.help.common.security.UserAdminAuthenticator','',{path:'/help'})"));
	}

	@Test
	void anotherUsersAjaxCallGetsTheErrorAsJSON() throws Exception {
		signIn("guest");
		// A dispatch parameter is expected to make the refusal come back as the error's JSON with
		// no status set, rather than as the 403 page.
		when(req.getParameter("dispatch")).thenReturn("save");
		Activator.authenticate(req, resp);
		verify(resp, never()).setStatus(anyInt());
		assertTrue(body.toString().startsWith("{\"id\":\"CRRHS0102I\",\"message\":\"CRRHS0102I: "));
		assertTrue(body.toString().contains("\"pluginID\":\"com.ibm.ccl.help.war.about\""));
	}
}
