// Stand-in for Confluence: no part of the plug-in. The console host: loads a plug-in jar and
// runs the request lines of a file (or of standard input), printing a transcript.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

/**
 * java -Dconfluence.home=DIR -cp STAND-IN-AND-LIBRARIES standin.ConsoleHost PLUGIN-JAR [INPUT-FILE]
 *
 * Each request line is echoed as "> line", then what it printed. Blank lines and lines starting
 * with # are skipped. The commands:
 *   user NAME [GROUP...]                     as NAME | as anonymous
 *   space KEY "NAME"                         page KEY "TITLE" [parent="TITLE"] body=STORAGE-XHTML
 *   blogpost KEY "TITLE" body=STORAGE-XHTML  show KEY
 *   action NAME[!METHOD] [param=value...] [file:FIELD=PATH...]
 *   macro NAME page=KEY:TITLE [param=value...] [body=TEXT]
 *   rest METHOD PATH [JSON body | @file]
 *   event TYPE [KEY:TITLE]    job KEY    condition KEY    servlet PATH    extract KEY:TITLE
 *   event StateChangeEvent KEY:TITLE STATE   (Comala Workflows: STATE "published" is published)
 * Words split on spaces; "double quotes" group them (also name="a b"); body= takes the rest of
 * the line, \n meaning a new line.
 */
public class ConsoleHost {

	public static void main(String[] args) throws IOException {
		PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
		String home = System.getProperty("confluence.home");
		if (home == null || home.isBlank() || args.length < 1 || args.length > 2) {
			out.println("usage: java -Dconfluence.home=DIR -cp <stand-in and libraries> standin.ConsoleHost"
					+ " PLUGIN-JAR [INPUT-FILE]   (request lines from standard input when no file)");
			System.exit(2);
			return;
		}
		File jar = new File(args[0]);
		if (!jar.isFile()) {
			out.println("no plug-in jar " + jar);
			System.exit(2);
			return;
		}
		File confluenceHome = new File(home);
		URLClassLoader pluginLoader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
				ConsoleHost.class.getClassLoader());
		Host host = new Host(pluginLoader, confluenceHome);
		out.println(host.getLoadReport());

		boolean fromFile = args.length == 2 && !args[1].isEmpty();
		try (InputStream in = fromFile ? new FileInputStream(args[1]) : System.in;
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.strip();
				if (trimmed.isEmpty() || trimmed.startsWith("#")) {
					continue;
				}
				out.println("> " + trimmed);
				String printed = host.run(trimmed);
				if (!printed.isEmpty()) {
					out.println(printed);
				}
			}
		}
		out.flush();
		System.exit(0);
	}
}
