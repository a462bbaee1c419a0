/*
 * Reads Eclipse preference files from the workspace metadata settings folder into a JSON tree, and
 * writes single preferences back through Preferences.set. Serialization turns every key of every
 * .prefs file into an item whose id is the plugin ID and key joined by a dot. The setters accept
 * either such an item, a root holding an items list, or the joined id string. No state is kept
 * between calls.
 */
package com.ibm.ccl.help.war.about.utils;

import com.ibm.ccl.help.war.about.servlets.PropertyService;
import com.ibm.ut.help.parser.json.JSONElement;
import com.ibm.ut.help.common.prefs.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

public class PreferenceManager {

    /** Return all values for all Eclipse preferences. */
    public static JSONElement serializePreferencesJSON() throws IOException {
        List elements = new ArrayList();
        JSONElement element;
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        File wsDir = workspace.getRoot().getLocation().toFile();
        File settings = new File(wsDir,
            ".metadata/.plugins/org.eclipse.core.runtime/.settings");
        // listFiles returns null when the settings folder is missing or unreadable; the empty
        // array then yields a root with an empty items list.
        File[] prefs = settings.listFiles();
        if (prefs == null) {
            prefs = new File[0];
        }
        for (int p = 0; p < prefs.length; p++) {
            // Only files ending in ".prefs" are read;
            // "org.eclipse.ui.prefs" gives the plugin ID "org.eclipse.ui".
            if (!prefs[p].getName().endsWith(".prefs")) {
                continue;
            }
            String pluginID = prefs[p].getName().substring(0,
                prefs[p].getName().lastIndexOf(".prefs"));
            Properties props = new Properties();
            // The stream is closed even on failure, but an IOException from any one file aborts
            // the whole serialization.
            try (InputStream in = new FileInputStream(prefs[p])) {
                props.load(in);
            }
            // The format version marker is dropped so it is not reported as a preference.
            if (props.containsKey("eclipse.preferences.version")) {
                props.remove("eclipse.preferences.version");
            }

            Enumeration keys = props.keys();
            while (keys.hasMoreElements()) {
                String name = (String) keys.nextElement();
                if (name.equals("browsers")) {
                  // the "browsers" preference is not included
                  continue;
                }
                String val = props.getProperty(name);
                val = PropertyService.replaceAll(val, "\\\\", "\\\\");
                val = PropertyService.replaceAll(val, "\\r", "\n");

                element = new JSONElement();
                element.setProperty("id", pluginID + "." + name);
                element.setProperty("pluginID", pluginID);
                element.setProperty("name", name);
                element.setProperty("value", val);
                elements.add(element);
            }
        }
        
        JSONElement root = new JSONElement();

        // The root names "id" as both the label and the identifier field of its items.
        root.setProperty("label", "id");
        root.setProperty("identifier", "id");
        root.put("items", elements);

        return root;
    }

    /** Set an individual preference. */
    public static void setPreference(JSONElement element) {
        if (element.get("items") != null) {
            // A root-shaped element is also accepted, but only its first item is applied; an empty
            // items list throws IndexOutOfBoundsException.
            element = (JSONElement) (((List) element.get("items")).get(0));
        }
        Preferences.set(
            element.getProperty("pluginID"),
            element.getProperty("name"),
            element.getProperty("value")
        );
    }
    
    /** Set an individual preference. */
    public static void setPreference(String id, String value) {
        // An id without a dot has no plugin part and is ignored without error.
        if (!id.contains(".")) {
            return;
        }
        // Splits at the last dot, so "org.eclipse.ui.showIntro" gives plugin "org.eclipse.ui" and
        // name "showIntro".
        String plugin = id.substring(0, id.lastIndexOf("."));
        String name = id.substring(id.lastIndexOf(".") + 1);
        Preferences.set(plugin, name, value);
    }
    
}
