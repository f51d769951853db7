/*
 * Parses both R.java files into sorted maps from type.name to hex id, then requires every entry
 * that aapt produced to carry the same id in the committed file.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The committed R.java stays the compiled R: every resource that aapt packages keeps its id.
 */
public class ResourceIdsTest {

	private static final Pattern CLASS = Pattern.compile("class (\\w+) \\{");
	/**
	 * Matches only int fields with eight-digit hex values, so int[] styleable arrays and small
	 * index values are skipped.
	 */
	private static final Pattern ENTRY = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-f]{8});");

	private static Map<String, String> ids(String file) throws Exception {
		Map<String, String> ids = new TreeMap<String, String>();
		// Each entry takes the name of the last class header seen, so a field x in R.id becomes
		// id.x.
		String type = null;
		for (String line : Files.readAllLines(Paths.get(file))) {
			Matcher c = CLASS.matcher(line);
			if (c.find())
				type = c.group(1);
			Matcher e = ENTRY.matcher(line);
			if (e.find())
				ids.put(type + "." + e.group(1), e.group(2));
		}
		return ids;
	}

	@Test
	public void packagedResourcesKeepTheCommittedIds() throws Exception {
		Map<String, String> committed = ids("src/main/java/org/seltatia/modasor/R.java");
		Map<String, String> packaged = ids("target/aapt-r/R.java");
		assertFalse(packaged.isEmpty());
		Map<String, String> expected = new TreeMap<String, String>(packaged);
		// A name missing from the committed file maps to null and fails the assertion; names found
		// only in the committed file are ignored.
		expected.replaceAll((name, id) -> committed.get(name));
		assertEquals(expected, packaged);
	}
}
