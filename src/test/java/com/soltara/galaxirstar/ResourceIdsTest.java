package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * aapt numbers res/ into a throwaway R.java; every value there must be the one the hand-kept
 * R.java gives, or the packaged table and the compiled code disagree.
 */
public class ResourceIdsTest {

	private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");

	private static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-f]+);");

	@Test
	public void aaptIdsMatchRJava() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/aapt-r/com/soltara/galaxirstar/R.java"));
		String type = null;
		int checked = 0;
		for (String line : lines) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				type = c.group(1);
			}
			Matcher f = FIELD.matcher(line);
			if (f.find()) {
				int expected = Class.forName("com.soltara.galaxirstar.R$" + type).getField(f.group(1)).getInt(null);
				assertEquals(type + "." + f.group(1), expected, Integer.decode(f.group(2)).intValue());
				checked++;
			}
		}
		assertTrue(checked > 400);
	}
}
