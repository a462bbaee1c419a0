/*
 * Serves preference data as JSON over HTTP, keyed by the path text that follows the servlet's
 * canonical class name in the request URL. GET returns help feature or commenting feature JSON
 * from HelpFeatures, the whole preference list from PreferenceManager, or the value of one
 * preference. POST passes a parsed JSON body to HelpFeatures.setFeatures, PUT stores id/value
 * pairs through PreferenceManager, and DELETE removes one entry from Preferences. PUT and DELETE
 * act only on ids that contain a dot, and the servlet itself keeps no state between requests.
 */
package com.ibm.ccl.help.war.about.servlets;

import com.ibm.ccl.help.war.about.utils.HelpFeatures;
import com.ibm.ccl.help.war.about.utils.PreferenceManager;
import com.ibm.ut.help.common.prefs.Preferences;
import com.ibm.ut.help.parser.json.JSONElement;
import com.ibm.ut.help.parser.json.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Preference getter/setter service, provides an interface for storing
 * and retrieving preferences by id.
 */
public class PreferenceService extends HttpServlet {

	private static final long serialVersionUID = 1L;
    
    /*
     * (non-Javadoc)
     * @see javax.servlet.GenericServlet#init()
     */
    public void init() throws ServletException {
    	// Nothing to do
     }
    
    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The id is whatever follows "/" plus the class's canonical name in the URL; for example
        // ".../com.ibm.ccl.help.war.about.servlets.PreferenceService/foo.bar" gives "/foo.bar",
        // which becomes "foo.bar" once the leading slash is stripped.
        String service = "/" + this.getClass().getCanonicalName(); //$NON-NLS-1$
        String thisURL = req.getRequestURL().toString();
        String id = thisURL.substring(thisURL.indexOf(service) + service.length());
        if (id.startsWith("/")) { //$NON-NLS-1$
            id = id.substring(1);
        }
        
        // Headers are set before any branch writes to the body; no-store keeps clients from
        // reusing a stale preference value.
        resp.setContentType("application/json; charset=UTF-8"); //$NON-NLS-1$
        resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate"); //$NON-NLS-1$

        // The ids INFRASTRUCTURE, COMMENTING and ALL are matched exactly and case-sensitively,
        // before any lookup of a single preference id.
        if (id.equals("INFRASTRUCTURE")) { //$NON-NLS-1$
            JSONElement json = HelpFeatures.serializeHelpFeaturesJSON();
            resp.getWriter().println(json.toString());
            return;
        } else if (id.equals("COMMENTING")) { //$NON-NLS-1$
        	JSONElement json = HelpFeatures.serializeCommentFeaturesJSON();
        	resp.getWriter().println(json.toString());
        	return;
        } else if (id.equals("ALL")) { //$NON-NLS-1$
        	// We need to return the set of all the available props identified by the provider
        	JSONElement json = PreferenceManager.serializePreferencesJSON();
        	resp.getWriter().println(json.toString());
        	return;
        } else {
        	// Any other id is looked up by scanning the full serialized preference list for an
        	// item whose "id" property matches.
        	JSONElement json = PreferenceManager.serializePreferencesJSON();
        	@SuppressWarnings("unchecked")
			ArrayList<JSONElement> kids = (ArrayList<JSONElement>)json.get("items"); //$NON-NLS-1$
        	for (int k =0; k < kids.size(); ++k) {
        		// Matching ignores case, so "FOO.BAR" and "foo.bar" find the same entry; the first
        		// match wins.
        		if ( kids.get(k).getProperty("id").equalsIgnoreCase(id) ) { //$NON-NLS-1$
        				// Only the value string itself is written, with no JSON wrapper; if no
        				// item matches, the loop ends and the body stays empty.
        				resp.getWriter().append(kids.get(k).getProperty("value")); //$NON-NLS-1$
        				return;
        		}
        	}
        }      
    }
    
    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            InputStream input = req.getInputStream();            
            JSONParser parser = new JSONParser();
            JSONElement json = (JSONElement) parser.parse(input);
            
            // A body that parses to null is answered with 415 Unsupported Media Type.
            if (json == null) {
                resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
                return;
            }
            
            HelpFeatures.setFeatures(json);
            // On success the response carries no body, only a location header that echoes the
            // request URL.
            resp.setHeader("location", req.getRequestURL().toString()); //$NON-NLS-1$

        } catch (IOException e) {
            // An IOException from reading or parsing the body is also reported as 415, with its
            // message as the error text.
            resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, e.getLocalizedMessage());
        }
    }
    
    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String service = "/" + this.getClass().getCanonicalName(); //$NON-NLS-1$
        String thisURL = req.getRequestURL().toString();
        String id = thisURL.substring(thisURL.indexOf(service) + service.length());
        
        if (id.startsWith("/")) { //$NON-NLS-1$
            id = id.substring(1);
        }
        
        // An id with no dot ends the request at once, with no body and no error status.
        if ( !id.contains(".")) //Must be a qualified name //$NON-NLS-1$
        	return;

        try {
            InputStream input = req.getInputStream();            
            JSONParser parser = new JSONParser();
            JSONElement json = (JSONElement) parser.parse(input);
                        
            if (json == null) {
                resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
                return;
            }

            @SuppressWarnings("unchecked")
			List<JSONElement> items = (List<JSONElement>) json.get("items"); //$NON-NLS-1$
            // A body without an "items" list is treated as a single item, so both {"value":"x"}
            // and {"items":[...]} go through the same loop.
            if (items == null) { //Must have just been a raw object
            	items = new ArrayList<JSONElement>();
            	items.add(json);
            }
            for ( int i =0; i < items.size(); ++i) {
            	JSONElement item = items.get(i);
            	// The item's own id takes precedence over the id from the URL
            	String itemID = (item.getProperty("id") != null) ? item.getProperty("id") : id; //$NON-NLS-1$ //$NON-NLS-2$
            	// For a PUT to ".../foo.bar" with body {"value":"x"}, foo.bar is set to x; with
            	// {"items":[{"id":"a.b","value":"1"}]}, a.b is set to 1 whatever the URL says.
            	PreferenceManager.setPreference(itemID, item.getProperty("value")); //$NON-NLS-1$
            }
            resp.setHeader("location", req.getRequestURL().toString()); //$NON-NLS-1$
            
        } catch (IOException e) {
            resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, e.getLocalizedMessage());
        }
    }
    
    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doDelete(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String service = "/" + this.getClass().getCanonicalName(); //$NON-NLS-1$
        String thisURL = req.getRequestURL().toString();
        String id = thisURL.substring(thisURL.indexOf(service) + service.length());
        
        if (id.startsWith("/")) { //$NON-NLS-1$
            id = id.substring(1);
        }
        
        // After this check the id is split at its last dot, so "a.b.c" removes key "c" from node
        // "a.b".
        if ( !id.contains(".")) //Must be a qualified name //$NON-NLS-1$
        	return;
        // Remove this property 
        Preferences.remove( id.substring(0, id.lastIndexOf(".")), id.substring(id.lastIndexOf(".") + 1)); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
   
}
