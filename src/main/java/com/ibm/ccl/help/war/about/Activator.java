package com.ibm.ccl.help.war.about;

import com.ibm.ut.help.common.MessageLibrary;
import com.ibm.ut.help.common.error.ErrorStatus;
import com.ibm.ut.help.common.error.IErrorAction;
import com.ibm.ut.help.common.security.AuthDetails;
import com.ibm.ut.help.common.security.AuthenticationService;
import com.ibm.ut.help.common.security.IAuthenticator;
import com.ibm.ut.help.common.security.UserAdminAuthenticator;
import com.ibm.ut.help.common.web.HTMLUtil;
import com.ibm.ut.help.common.web.LocaleUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	/**
	 * The plugin id
	 */
	public static final String PLUGIN_ID = "com.ibm.ccl.help.war.about"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	private static BundleContext context;
	
	private static final IAuthenticator auth = new UserAdminAuthenticator();
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		Activator.context = context;
		plugin = this;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the bundle context for this plugin instance
	 * @return the context
	 */
	public static BundleContext getContext(){
		return context;
	}
	
	/**
	 * Check if commenting is available
	 * @return true if the com.ibm.ut.commenter bundle is installed
	 */
	public static boolean isCommentingInstalled() {
		Bundle commenter = Platform.getBundle("com.ibm.ut.commenter");
		if (commenter != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks to make sure the user has been authenticated before providing the request.  With local access
	 * the request must come from the local host, otherwise the user must be a member of the waradmins group
	 * @param req The servlet request
	 * @param resp The servlet response
	 * @throws IOException
	 */
	public static void authenticate(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		Locale locale = LocaleUtil.getLocale(req);
		if (UserAdminAuthenticator.getAccessType().equals("local")) { //$NON-NLS-1$
			if (!HTMLUtil.isLocalHost(req.getRemoteHost())) {
				ErrorStatus error = new ErrorStatus("CRRHS0102I", MessageLibrary //$NON-NLS-1$
						.getError("CRRHS0102I", LocaleUtil //$NON-NLS-1$
								.getLocale(req)), Activator.PLUGIN_ID);
				error.searchForTopic(new String[] { "/com.ibm.help.common.rational.remote.rcp.doc/topics/t_password.html", //$NON-NLS-1$
						"/com.ibm.help.common.rational.remote.web.doc/topics/t_password.html", //$NON-NLS-1$
						"/com.ibm.help.common.rational.remote.doc/topics/t_password.html" }, //$NON-NLS-1$
						locale, HTMLUtil.getICBaseURL(req));
				AuthenticationService.error(req, resp, error);
			}
		} else {
			AuthDetails details = AuthenticationService.login(auth, req, resp, "A username and password is required for access to the Configuration panel."); //$NON-NLS-1$
			if (details != null && !auth.isMember(details, "waradmins")) {
				
				// This user has authenticated sucessfully but isn't a configurator				
				ErrorStatus error = new ErrorStatus("CRRHS0102I", MessageLibrary //$NON-NLS-1$
						.getError("CRRHS0102I", LocaleUtil //$NON-NLS-1$
								.getLocale(req)), Activator.PLUGIN_ID);
				
				// This is an ajax call so log the user out and return the error as JSON
				if (req.getParameter("dispatch") != null) { //$NON-NLS-1$
					AuthenticationService.logout(details.getProperty("token")); //$NON-NLS-1$
					resp.getWriter().append(error.toJSON().toString());
					resp.flushBuffer();
					resp.getWriter().close();
				} else {					
					// This is part of a browser request so put up an error page with a logout link
					
					// We have an anonymous inner class here so as to set the context path
					final String path = req.getContextPath();
					IErrorAction action = new IErrorAction() {
						public String getLabel() {
							return "Log Out?"; //$NON-NLS-1$
						}

						public void execute() {
							// Not used because we specify "logout" as the method name in getJSFunctionName()
						}

						public String getJSFunctionName() {
							return "logout"; //$NON-NLS-1$
						}

						public String getJSFunctionBody() {
							StringBuilder builder = new StringBuilder();
							builder.append("function logout(){"); //$NON-NLS-1$
							builder.append("\tdojo.cookie('"); //$NON-NLS-1$
							builder.append(auth.getClass().getName());
							builder.append("','',{path:'"); //$NON-NLS-1$
							builder.append(path);
							builder.append("'});"); //$NON-NLS-1$
							builder.append("\twindow.location.reload();}"); //$NON-NLS-1$
							
							return builder.toString();
						}
					};			
					error.setAction(action);				
					AuthenticationService.error(req, resp, error);
				}
			}
		}
	}
	
}
