/*
 * Stand-in for the maker's sign-in service, which is not rebuilt here: a user signs in with HTTP
 * Basic credentials (the password is not checked) and keeps the sign-in in a cookie named after
 * the authenticator's class, until logout.
 */
package com.ibm.ut.help.common.security;

import com.ibm.ut.help.common.error.ErrorStatus;
import com.ibm.ut.help.common.error.IErrorAction;
import com.ibm.ut.help.parser.json.JSONElement;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticationService {

	/** The sign-ins by token */
	private static Map<String, AuthDetails> signedIn = new ConcurrentHashMap<String, AuthDetails>();

	/**
	 * @return the sign-in of the request's cookie, else a new one from its Basic credentials, else
	 *         null after answering 401 with a challenge that carries the message
	 */
	public static AuthDetails login(IAuthenticator auth, HttpServletRequest req, HttpServletResponse resp, String message) throws IOException {
		String cookieName = auth.getClass().getName();
		Cookie[] cookies = req.getCookies();
		for (int c = 0; cookies != null && c < cookies.length; c++) {
			if (cookies[c].getName().equals(cookieName) && signedIn.containsKey(cookies[c].getValue())) {
				return signedIn.get(cookies[c].getValue());
			}
		}
		String header = req.getHeader("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			resp.setHeader("WWW-Authenticate", "Basic realm=\"" + message + "\"");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, message);
			return null;
		}
		String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
		AuthDetails details = new AuthDetails(credentials.split(":")[0], UUID.randomUUID().toString());
		signedIn.put(details.getProperty("token"), details);
		Cookie cookie = new Cookie(cookieName, details.getProperty("token"));
		cookie.setPath(req.getContextPath());
		resp.addCookie(cookie);
		return details;
	}

	public static void logout(String token) {
		signedIn.remove(token);
	}

	/**
	 * Answers 403 with a page showing the error's message, its topic link and its action
	 */
	public static void error(HttpServletRequest req, HttpServletResponse resp, ErrorStatus error) throws IOException {
		JSONElement json = error.toJSON();
		IErrorAction action = error.getAction();
		resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
		resp.setContentType("text/html; charset=UTF-8");
		PrintWriter out = resp.getWriter();
		out.append("<html><head>");
		if (action != null) {
			out.append("<script>").append(action.getJSFunctionBody()).append("</script>");
		}
		out.append("</head><body><p>").append(json.getProperty("message")).append("</p>");
		if (json.getProperty("topic") != null) {
			out.append("<p><a href=\"").append(json.getProperty("topic")).append("\">").append(json.getProperty("topic")).append("</a></p>");
		}
		if (action != null) {
			out.append("<button onclick=\"").append(action.getJSFunctionName()).append("()\">").append(action.getLabel()).append("</button>");
		}
		out.append("</body></html>");
		resp.flushBuffer();
	}
}
