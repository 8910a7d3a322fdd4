/*
 * Checks that every layout resource inflates and contains each id the app's source looks up in it.
 * lookups scans the text of src/main/java with EVENT. Per file, it tracks which layout each
 * variable, or the screen itself as "this", was last bound to. It then records each looked-up id
 * under that layout, with the file that uses it. The test inflates every R.layout field, checks
 * the recorded ids, and at the end requires no failures and no leftover entries. It also requires
 * more than 500 checked ids, so a scan that finds almost nothing cannot pass.
 */
package com.dalvadex.bpo.res;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every layout inflates, and holds the ids the code looks up in it. */
public class LayoutsTest extends AppTestBase {

	/**
	 * In source order: "v = ...inflate(...R.layout.X" binds v to X; "[v.][getWindow().]setContentView(R.layout.X)"
	 * binds v (or the screen itself) to X; "[v.][getWindow().]findViewById(R.id.Y)" looks Y up in the layout
	 * last bound to v (or to the screen).
	 */
	static final Pattern EVENT = Pattern.compile("(\\w+)\\s*=\\s*[^;=]*?inflate\\([^;]*?R\\.layout\\.(\\w+)"
			+ "|(?:(\\w+)\\s*(?:\\.\\s*getWindow\\(\\)\\s*)?\\.\\s*)?setContentView\\(\\s*R\\.layout\\.(\\w+)"
			+ "|(?:(\\w+)\\s*(?:\\.\\s*getWindow\\(\\)\\s*)?\\.\\s*)?findViewById\\(\\s*R\\.id\\.(\\w+)");

	/** layout -> id looked up in it -> the file that looks it up */
	static Map<String, Map<String, String>> lookups() throws Exception {
		// The project root is the parent of the stubs directory, resolved from the working
		// directory.
		File root = new File("stubs").getCanonicalFile().getParentFile();
		List<Path> files;
		try (Stream<Path> s = Files.walk(new File(root, "src/main/java").toPath())) {
			files = s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		Map<String, Map<String, String>> out = new TreeMap<String, Map<String, String>>();
		for (Path f : files) {
			// Bindings start empty for each file and go by variable name only. Two methods that
			// use the same name share one entry.
			Map<String, String> bound = new HashMap<String, String>();
			Matcher m = EVENT.matcher(new String(Files.readAllBytes(f), "UTF-8"));
			while (m.find()) {
				// Groups 1 and 2 come from an inflate assignment, 3 and 4 from setContentView, and
				// 5 and 6 from findViewById. Only one of these alternatives matches at each find.
				if (m.group(2) != null) {
					bound.put(m.group(1), m.group(2));
				} else if (m.group(4) != null) {
					bound.put(m.group(3) == null ? "this" : m.group(3), m.group(4));
				} else {
					// A lookup on a variable with no known layout is skipped rather than guessed.
					String layout = bound.get(m.group(5) == null ? "this" : m.group(5));
					if (layout != null) {
						out.computeIfAbsent(layout, k -> new TreeMap<String, String>()).put(m.group(6), f.getFileName().toString());
					}
				}
			}
		}
		return out;
	}

	@Test
	public void layoutsInflateWithTheIdsLookedUp() throws Exception {
		Map<String, Map<String, String>> lookups = lookups();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> bad = new ArrayList<String>();
		int checked = 0;
		for (Field f : R.layout.class.getFields()) {
			FrameLayout parent = new FrameLayout(act);
			try {
				// Attaching to the parent lets layouts whose root is <merge> inflate, and gives
				// findViewById the whole tree.
				LayoutInflater.from(act).inflate(f.getInt(null), parent, true);
			} catch (RuntimeException e) {
				bad.add(f.getName() + ": " + e);
				continue;
			}
			// Removing the entry means only layouts that R.layout lacks are left at the end.
			Map<String, String> ids = lookups.remove(f.getName());
			for (Map.Entry<String, String> id : ids == null ? new TreeMap<String, String>().entrySet() : ids.entrySet()) {
				checked++;
				if (parent.findViewById(R.id.class.getField(id.getKey()).getInt(null)) == null) {
					bad.add(f.getName() + " lacks " + id.getKey() + " (" + id.getValue() + ")");
				}
			}
		}
		// Joining every failure into one message shows all of them in a single run.
		assertEquals("", String.join("\n", bad));
		assertTrue(lookups.toString(), lookups.isEmpty());
		assertTrue(checked > 500);
	}
}
