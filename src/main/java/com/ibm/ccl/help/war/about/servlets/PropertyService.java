package com.ibm.ccl.help.war.about.servlets;

import com.ibm.ccl.help.war.about.utils.HelpFeatures;
import com.ibm.ut.help.parser.json.JSONElement;
import com.ibm.ut.help.parser.json.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The system property getter/setter service, provides an interface for
 * reading, setting and clearing Java system properties.
 */
public class PropertyService extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
    
    /*
     * (non-Javadoc)
     * @see javax.servlet.GenericServlet#init()
     */
    public void init() throws ServletException {
    	// Nothing to do
     }
    
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String service = "/" + this.getClass().getCanonicalName(); //$NON-NLS-1$
        String thisURL = req.getRequestURL().toString();
        String id = thisURL.substring(thisURL.indexOf(service) + service.length());
        if (id.startsWith("/")) { //$NON-NLS-1$
            id = id.substring(1);
        }
        
        resp.setContentType("application/json; charset=UTF-8"); //$NON-NLS-1$
        resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate"); //$NON-NLS-1$

        if (id.equals("INFRASTRUCTURE")) { //$NON-NLS-1$
            JSONElement json = HelpFeatures.serializeHelpFeaturesJSON();
            resp.getWriter().println(json.toString());
            return;
        } else if (id.equals("ALL")) { //$NON-NLS-1$
        	// We need to return the set of all the system properties
        	JSONElement json = serializeSysPropertiesJSON();
        	resp.getWriter().println(json.toString());
        	return;
        } 
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	String service = "/" + this.getClass().getCanonicalName(); //$NON-NLS-1$
        String thisURL = req.getRequestURL().toString();
        String id = thisURL.substring(thisURL.indexOf(service) + service.length());
        
        if (id.startsWith("/")) { //$NON-NLS-1$
            id = id.substring(1);
        }
        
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

           setProperty(json);
           resp.setHeader("location", req.getRequestURL().toString()); //$NON-NLS-1$

        } catch (IOException e) {
            resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, e.getLocalizedMessage());
        }
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String service = "/" + this.getClass().getCanonicalName(); //$NON-NLS-1$
        String thisURL = req.getRequestURL().toString();
        String id = thisURL.substring(thisURL.indexOf(service) + service.length());
        
        if (id.startsWith("/")) { //$NON-NLS-1$
            id = id.substring(1);
        }
        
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
            
           setProperty(json);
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
        if ( !id.equals("")) { // lets remove this property //$NON-NLS-1$
        	System.clearProperty(id);
        }
    }
    
    /**
     * Set a property
     * @param element JSON property
     */
    @SuppressWarnings("unchecked")
    private void setProperty(JSONElement element) {
    	if (element.get("items") != null) { //$NON-NLS-1$
    		element = ((List<JSONElement>)element.get("items")).get(0); //$NON-NLS-1$
    	}
    	System.setProperty(element.getProperty("name"), element.getProperty("value")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Serialize the System Properties into a dojo.dataStore JSON object 
     * @return JSONElement
     */
    private JSONElement serializeSysPropertiesJSON() {
        List<JSONElement> elements = new ArrayList<JSONElement>();
        Properties props = System.getProperties();
        
        for(Enumeration<Object> names = props.keys(); names.hasMoreElements();) {
        	String name = (String) names.nextElement();
        	if ( name.equals("eclipse.commands") || name.equals("line.separator") ) //$NON-NLS-1$ //$NON-NLS-2$
        		continue;
        	String value = props.getProperty(name);
        	
        	value = replaceAll(value, "\\\\", "\\\\"); //$NON-NLS-1$ //$NON-NLS-2$
        	value = replaceAll(value, "\\r", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

        	JSONElement prop = new JSONElement();
            prop.setProperty("name", name); //$NON-NLS-1$
            prop.setProperty("value", value); //$NON-NLS-1$
            
            elements.add(prop);
        }

        JSONElement root = new JSONElement();
        root.setProperty("label", "name"); //$NON-NLS-1$ //$NON-NLS-2$
        root.setProperty("identifier", "name"); //$NON-NLS-1$ //$NON-NLS-2$
        root.put("items", elements); //$NON-NLS-1$

        return root;
    }
    
    /**
     * Replaces all matches of a regular expression within a string with another string
     * @param str the original string
     * @param find the regular expression to find
     * @param replace the replacement for all matches of find
     * @return the modified string
     */
    public static String replaceAll(String str, String find, String replace) {
    	String[] split = ("START" + str + "END").split(find); //$NON-NLS-1$ //$NON-NLS-2$
    	StringBuffer buf = new StringBuffer();
    	for (int s = 0; s < split.length; s++) {
    		buf.append(split[s]);
    		buf.append(replace);
    	}
    	return buf.substring(5, buf.length()-("END".length()+replace.length())); //$NON-NLS-1$
    }
}
