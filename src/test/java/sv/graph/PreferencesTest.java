package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class PreferencesTest {

	@Test
	public void savedSettingsLoadAgainWithListsAndDefaults() throws Exception {
		File dir = Files.createTempDirectory("prefs").toFile();
		Properties defaults = new Properties();
		defaults.setProperty("browser_width", "640");
		defaults.setProperty("last_save", "/tmp");

		Preferences first = new Preferences(dir, "settings", ".props", defaults);
		assertFalse(first.loaded);
		first.setProperty("last_save", "/data");
		first.setPropertyList("url history", Arrays.asList("http://a", "http://b", "http://c"));
		first.setPropertyList("url history", Arrays.asList("http://a", "http://b"));
		assertTrue(first.save());

		Preferences second = new Preferences(dir, "settings", ".props", defaults);
		assertTrue(second.loaded);
		assertEquals("/data", second.getProperty("last_save"));
		assertEquals(640, second.getPropertyInt("browser_width"));
		assertEquals(Arrays.asList("http://a", "http://b"), second.getPropertyList("url history"));
		assertTrue(second.getPropertyList("no such list").isEmpty());
	}

	@Test
	public void settingsWithoutFileAreNotSaved() {
		assertFalse(new Preferences(new Properties()).save());
	}
}
