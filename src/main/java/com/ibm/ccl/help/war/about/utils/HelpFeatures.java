package com.ibm.ccl.help.war.about.utils;

import com.ibm.ut.help.common.prefs.Preferences;
import com.ibm.ut.help.parser.json.JSONElement;

import java.util.ArrayList;
import java.util.List;

/**
 * This class serializes the Help feature states to a JSON object.  
 *
 */
public class HelpFeatures {

	// A list of the help features to expose.  Each element is {PluginID, Preference Name, Default Flag}.
	// Default flag indicates whether the default server value is also required.
	private static HelpFeature[] features = {
		new HelpFeature("com.ibm.ut.help.common", "DEBUG"),
		new HelpFeature("com.ibm.ut.help.common", "modifiers"),
		new HelpFeature("com.ibm.ut.help.common", "topicVersionsEnabled"),
		new HelpFeature("com.ibm.ccl.ut.pdf", "enabled"),
		new HelpFeature("com.ibm.ccl.ua.filtering.ui", "rescope")
	};

	/**
	 * This list is kept apart so commenting settings can be serialized on their own. setFeatures
	 * still accepts entries from both lists.
	 */
	private static HelpFeature[] commentingFeatures = {
		new HelpFeature("com.ibm.ut.commenter", "saveDirectory", true)
	};
	
	/**
	 * Describes one exposed preference. When getDefault is set, an empty stored value is replaced
	 * by the default value during serialization.
	 */
	static class HelpFeature {
		public String pluginID;
		public String name;
		public boolean getDefault = false;
		public HelpFeature(String pluginID, String name) {
			this.pluginID = pluginID;
			this.name = name;
		}
		public HelpFeature(String pluginID, String name, boolean getDefault) {
			this.pluginID = pluginID;
			this.name = name;
			this.getDefault = getDefault;
		}
	}
	
	/**
	 * Serialize the current state of the features to an item stream
	 * @return JSON stream
	 */
	public static JSONElement serializeHelpFeaturesJSON() {
		return serializeFeaturesJSON(features);
	}
	
	/**
	 * Serialize the current state of additional Commenting features 
	 * @return JSON stream
	 */
	public static JSONElement serializeCommentFeaturesJSON() {
		return serializeFeaturesJSON(commentingFeatures);
	}
	
	/**
	 * Serialize an array of HelpFeature descriptors to a JSON stream
	 * @param features array
	 * @return JSON stream
	 */
	public static JSONElement serializeFeaturesJSON(HelpFeature[] features) {
		List elements = new ArrayList();

		for (int f=0; f<features.length; f++) {
			JSONElement element = new JSONElement();
			// The id joins plugin and preference, e.g. "com.ibm.ccl.ut.pdf.enabled", which keeps
			// items distinct when two features share a name.
			element.setProperty("id", features[f].pluginID + "." + features[f].name );
			element.setProperty("pluginID", features[f].pluginID );
			element.setProperty("name", features[f].name );
			String value = Preferences.get(features[f].pluginID, features[f].name);
			// Only descriptors flagged getDefault fall back to the default. Any other empty value
			// is sent as "".
			if (value.equals("") && features[f].getDefault) {
				// preference not set so get value of the default preference
				value = Preferences.getDefault(features[f].pluginID, features[f].name);
			}
			element.setProperty("value", value );
			elements.add(element);
		}
		
		// The root names which item property serves as the display label (name) and which as the
		// unique key (id).
		JSONElement root = new JSONElement();
		root.setProperty("label", "name");
		root.setProperty("identifier", "id");
		root.put("items", elements);
		return root;
	}
	
	/**
	 * Given a JSON stream, set the corresponding Help Features
	 * @param json
	 */
	public static void setFeatures(JSONElement json) {
	    List elements = (List)json.get("items");
	    for (int e=0; e<elements.size(); e++) {
	        JSONElement elem = (JSONElement)elements.get(e);
	        String pluginID = elem.getProperty("pluginID");
	        String name = elem.getProperty("name");
	        // Only pluginID/name pairs listed in features or commentingFeatures are written.
	        // Unlisted items are skipped, and any id property in the input is ignored.
	        if (isKnownFeature(features, pluginID, name) || isKnownFeature(commentingFeatures, pluginID, name)) {
	            Preferences.set(pluginID, name, elem.getProperty("value"));
	        }
	    }
	}

	/**
	 * Matching is exact and case-sensitive. A null pluginID or name never matches because
	 * String.equals(null) is false.
	 */
	private static boolean isKnownFeature(HelpFeature[] list, String pluginID, String name) {
		for (int f=0; f<list.length; f++) {
			if (list[f].pluginID.equals(pluginID) && list[f].name.equals(name)) {
				return true;
			}
		}
		return false;
	}

}
