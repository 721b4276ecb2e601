/*
 * Gives each test a fresh host in a temporary home before it runs. The cached definitions are
 * reset, every request line before the administration heading is replayed, and the example
 * definitions file is copied into the home's bravelix folder. Subclasses then drive the host with
 * run and read the results back through page, data and labels.
 */
package com.bravelix.blueprintmaker;

import com.atlassian.confluence.pages.Page;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.core.confluence.Confluence;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * Starts the console host on the plug-in with the example's users, spaces and blueprint pages
 * (example/requests.txt up to its administration part) and its blueprint definitions.
 */
public abstract class HostTest {

	protected static final Path EXAMPLE = Paths.get("..", "example");

	@TempDir
	protected File home;

	protected Host host;

	@BeforeEach
	void startHost() throws Exception {
		// The reset comes first so that definitions cached by an earlier test do not leak into
		// this host.
		BlueprintDefinitions.reset();
		host = new Host(getClass().getClassLoader(), home);
		for (String line : Files.readAllLines(EXAMPLE.resolve("requests.txt"))) {
			// The lines after this heading are left for the tests themselves to run.
			if (line.startsWith("# Administration")) {
				break;
			}
			host.run(line);
		}
		Path definitions = Files.createDirectories(home.toPath().resolve("bravelix")).resolve("blueprint-definitions.json");
		Files.copy(EXAMPLE.resolve("blueprint-definitions.json"), definitions, StandardCopyOption.REPLACE_EXISTING);
	}

	/** Runs the request lines; gives what they printed. */
	protected String run(String... lines) {
		StringBuilder printed = new StringBuilder();
		for (String line : lines) {
			printed.append(host.run(line)).append('\n');
		}
		return printed.toString();
	}

	protected Page page(String spaceKey, String title) {
		return Confluence.getPage(spaceKey, title);
	}

	protected String data(String key, Page page) {
		return Confluence.getTextData(key, page);
	}

	protected List<String> labels(Page page) {
		return Confluence.getLabelNames(page);
	}
}
