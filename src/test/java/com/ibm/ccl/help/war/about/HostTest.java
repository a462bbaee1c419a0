/*
 * Boots an Equinox framework inside the test JVM, loads bundles from target/plugins, and drives
 * the plug-in's servlets over HTTP. The framework starts once for the whole class and shuts down
 * after it. All nested classes therefore share one host, with its workspace preferences and system
 * properties, so values a test stores stay visible to later tests. send and item are the shared
 * client helpers: item fetches a JSON listing and picks one entry by a member. AboutTest reaches
 * the plug-in's classes through the running bundle by reflection, to read the values as the host
 * sees them.
 */
package com.ibm.ccl.help.war.about;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Starts the Equinox host from configuration/config.ini, as the README does, with a fresh workspace
 * and a free port, and drives the plug-in's jobs through it.
 */
class HostTest {

	/**
	 * One client serves every request of every nested class.
	 */
	static final HttpClient http = HttpClient.newHttpClient();
	/**
	 * base ends with the servlet prefix, so a path such as PreferenceService/ALL names the servlet
	 * and its argument.
	 */
	static String base;
	/**
	 * The system bundle context from startup, used to list and install bundles.
	 */
	static BundleContext context;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		Path config = Files.createDirectories(dir.resolve("configuration"));
		Files.copy(Path.of("configuration/config.ini"), config.resolve("config.ini"));
		// Supplies a default of /comments for the commenter's saveDirectory, which
		// commentingFallsBackToTheDefault expects whenever nothing is stored.
		Path defaults = Files.writeString(dir.resolve("defaults.ini"), "com.ibm.ut.commenter/saveDirectory=/comments\n");
		int port;
		// Binding port 0 lets the system pick a free port; the socket closes at the end of the
		// block so Jetty can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.syspath", Path.of("target/plugins").toAbsolutePath().toString());
		props.put("org.eclipse.equinox.http.jetty.http.port", String.valueOf(port));
		props.put("eclipse.pluginCustomization", defaults.toString());
		// The properties must be in place before startup, which reads them when the framework
		// launches.
		EclipseStarter.setInitialProperties(props);
		// -data points the instance-scope preferences at the temporary workspace, so stored values
		// start empty on each run.
		context = EclipseStarter.startup(new String[] { "-configuration", config.toString(), "-data", dir.resolve("workspace").toString() }, null);
		base = "http://127.0.0.1:" + port + "/com.ibm.ccl.help.war.about.servlets.";
	}

	@AfterAll
	static void stop() throws Exception {
		EclipseStarter.shutdown();
	}

	static HttpResponse<String> send(String method, String path, String body) throws Exception {
		// A null body sends no body at all, as the GET and DELETE calls here need.
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).build();
		return http.send(request, BodyHandlers.ofString());
	}

	/** The value of the item whose property key is id in the JSON answer of a GET, or null */
	static String item(String path, String key, String id) throws Exception {
		HttpResponse<String> response = send("GET", path, null);
		assertEquals(200, response.statusCode());
		// The answer must hold an items array: get returns null when it is absent, and the loop
		// would then throw.
		for (JsonNode item : new ObjectMapper().readTree(response.body()).get("items")) {
			// key is id for preference listings and name for property listings; an item lacking
			// that member makes get return null and the call throw.
			if (item.get(key).asText().equals(id)) {
				return item.get("value").asText();
			}
		}
		// null means no item matched, which tests use to prove a value is absent or was removed.
		return null;
	}

	@Nested
	class PreferenceServiceTest {

		static final String SERVICE = "PreferenceService/";

		@Test
		void infrastructureListsTheHelpFeatures() throws Exception {
			// An empty string, unlike null, shows the feature is listed even though it has no
			// value.
			assertEquals("", item(SERVICE + "INFRASTRUCTURE", "id", "com.ibm.ut.help.common.DEBUG"));
			assertEquals("", item(SERVICE + "INFRASTRUCTURE", "id", "com.ibm.ccl.ua.filtering.ui.rescope"));
		}

		@Test
		void postStoresKnownFeaturesAndSkipsOthers() throws Exception {
			// One POST carries two items: the known plug-in's feature is expected to be stored and
			// the unknown one dropped.
			send("POST", SERVICE, "{\"items\":[{\"pluginID\":\"com.ibm.ccl.ut.pdf\",\"name\":\"enabled\",\"value\":\"true\"},"
					+ "{\"pluginID\":\"org.unknown\",\"name\":\"feature\",\"value\":\"1\"}]}");
			// The stored feature shows under the joined id pluginID.name, here
			// com.ibm.ccl.ut.pdf.enabled, in both the INFRASTRUCTURE and ALL listings.
			assertEquals("true", item(SERVICE + "INFRASTRUCTURE", "id", "com.ibm.ccl.ut.pdf.enabled"));
			assertEquals("true", item(SERVICE + "ALL", "id", "com.ibm.ccl.ut.pdf.enabled"));
			assertEquals(null, item(SERVICE + "ALL", "id", "org.unknown.feature"));
		}

		@Test
		void commentingFallsBackToTheDefault() throws Exception {
			// %s takes the value stored at each step.
			String feature = "{\"items\":[{\"pluginID\":\"com.ibm.ut.commenter\",\"name\":\"saveDirectory\",\"value\":\"%s\"}]}";
			assertEquals("/comments", item(SERVICE + "COMMENTING", "id", "com.ibm.ut.commenter.saveDirectory"));
			send("POST", SERVICE, String.format(feature, "/stored"));
			assertEquals("/stored", item(SERVICE + "COMMENTING", "id", "com.ibm.ut.commenter.saveDirectory"));
			// Storing an empty value is expected to bring back the default /comments from
			// defaults.ini rather than list an empty string.
			send("POST", SERVICE, String.format(feature, ""));
			assertEquals("/comments", item(SERVICE + "COMMENTING", "id", "com.ibm.ut.commenter.saveDirectory"));
		}

		@Test
		void putReadAndDeleteOnePreference() throws Exception {
			// A PUT to a key stores the body's value member under that key; a GET of the key then
			// answers the bare value, not JSON.
			assertEquals(200, send("PUT", SERVICE + "org.example.key", "{\"value\":\"saved\"}").statusCode());
			assertEquals("saved", send("GET", SERVICE + "org.example.key", null).body());
			assertEquals("saved", item(SERVICE + "ALL", "id", "org.example.key"));
			send("DELETE", SERVICE + "org.example.key", null);
			assertEquals(null, item(SERVICE + "ALL", "id", "org.example.key"));
		}

		@Test
		void putStoresUnderTheItemsOwnId() throws Exception {
			// When the body holds items, each item's own id is expected to decide the key, so
			// nothing is stored under the path's org.example.url.
			send("PUT", SERVICE + "org.example.url", "{\"items\":[{\"id\":\"org.example.own\",\"value\":\"mine\"}]}");
			assertEquals("mine", item(SERVICE + "ALL", "id", "org.example.own"));
			assertEquals(null, item(SERVICE + "ALL", "id", "org.example.url"));
		}

		@Test
		void aBodyThatIsNotJSONIsRefused() throws Exception {
			// Both services are expected to answer 415 for a body that is not JSON, an empty POST
			// body included.
			for (String path : new String[] { SERVICE + "org.example.key", "PropertyService/org.example.key" }) {
				assertEquals(415, send("PUT", path, "not json").statusCode());
				assertEquals(415, send("POST", path, "").statusCode());
			}
		}
	}

	@Nested
	class PropertyServiceTest {

		static final String SERVICE = "PropertyService/";

		@Test
		void allListsTheSystemProperties() throws Exception {
			// The host runs in this JVM and shares its system properties, so java.version in the
			// listing matches the test's own.
			assertEquals(System.getProperty("java.version"), item(SERVICE + "ALL", "name", "java.version"));
			// line.separator is expected to be left out of the listing.
			assertEquals(null, item(SERVICE + "ALL", "name", "line.separator"));
		}

		@Test
		void infrastructureListsTheHelpFeatures() throws Exception {
			assertEquals("", item(SERVICE + "INFRASTRUCTURE", "id", "com.ibm.ut.help.common.modifiers"));
		}

		@Test
		void setAndClearAProperty() throws Exception {
			// A PUT sets the property, a POST with items overwrites it with two, and a DELETE
			// removes it.
			send("PUT", SERVICE + "org.example.prop", "{\"name\":\"org.example.prop\",\"value\":\"one\"}");
			assertEquals("one", item(SERVICE + "ALL", "name", "org.example.prop"));
			send("POST", SERVICE + "org.example.prop", "{\"items\":[{\"name\":\"org.example.prop\",\"value\":\"two\"}]}");
			assertEquals("two", item(SERVICE + "ALL", "name", "org.example.prop"));
			send("DELETE", SERVICE + "org.example.prop", null);
			assertEquals(null, item(SERVICE + "ALL", "name", "org.example.prop"));
		}
	}

	@Nested
	class AboutTest {

		/**
		 * JUnit creates this nested instance per test, after start has run, so context is ready;
		 * plugin stays null if no bundle has the id.
		 */
		Bundle plugin = findBundle(Activator.PLUGIN_ID);

		Bundle findBundle(String name) {
			for (Bundle bundle : context.getBundles()) {
				// The first bundle with a matching symbolic name wins; null means none was found.
				if (bundle.getSymbolicName().equals(name)) {
					return bundle;
				}
			}
			return null;
		}

		/** Calls a static method of the plug-in, as loaded in the host */
		Object call(String className, String method) throws Exception {
			// The class comes from the running bundle, so static state is read as the host holds
			// it; the method must be public, static and take no arguments.
			return plugin.loadClass(className).getMethod(method).invoke(null);
		}

		Object about(String method) throws Exception {
			return call("com.ibm.ccl.help.war.about.utils.AboutUtility", method);
		}

		@Test
		void aboutValuesOfTheHost() throws Exception {
			assertEquals(Bundle.ACTIVE, plugin.getState());
			assertNotNull(call(Activator.class.getName(), "getDefault"));
			assertNotNull(call(Activator.class.getName(), "getContext"));
			// The expected version is read from the host's org.eclipse.osgi bundle, so the check
			// holds for whichever framework build is on the path.
			assertEquals(findBundle("org.eclipse.osgi").getVersion().toString(), about("getEclipseVersion"));
			// Only the prefix is checked, so any qualifier after 3.10.600 passes.
			assertTrue(((String) about("getEclipseHelpVersion")).startsWith("3.10.600"));
			assertEquals("Unknown", about("getProductName"));
			assertEquals(Activator.PLUGIN_ID, about("getProductPlugin"));
			assertEquals("1.0.0", about("getWARVersion"));
			assertEquals("UA WAR", about("getWARType"));
			// No commenter bundle is installed at this point, so commenting is expected to be
			// reported as absent.
			assertFalse((Boolean) call(Activator.class.getName(), "isCommentingInstalled"));
		}

		@Test
		void commentingWhenTheCommenterIsInstalled(@TempDir Path dir) throws Exception {
			// The jar carries only a manifest, and the plug-in is expected to detect commenting
			// from the symbolic name com.ibm.ut.commenter alone.
			Manifest manifest = new Manifest();
			manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
			manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
			manifest.getMainAttributes().putValue("Bundle-SymbolicName", "com.ibm.ut.commenter");
			ByteArrayOutputStream jar = new ByteArrayOutputStream();
			// Closing the stream writes the manifest entry; the jar gets no other entries.
			new JarOutputStream(jar, manifest).close();
			Path file = Files.write(dir.resolve("commenter.jar"), jar.toByteArray());
			// The bundle is installed from the file URI into the running framework and then
			// started, so it is resolved and active while the checks run.
			Bundle commenter = context.installBundle(file.toUri().toString());
			commenter.start();
			try {
				assertEquals("UA WAR (Commenting)", about("getWARType"));
				assertTrue((Boolean) call(Activator.class.getName(), "isCommentingInstalled"));
			} finally {
				// Uninstalling in finally keeps the commenter out of aboutValuesOfTheHost, which
				// shares this host and expects commenting to be absent.
				commenter.uninstall();
			}
		}
	}
}
