// Stand-in for Confluence: no part of the plug-in. Renders with Velocity 1.7; template names
// are loaded from the classpath.
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityUtils {

	private static VelocityEngine engine;

	private static synchronized VelocityEngine getEngine() {
		if (engine == null) {
			VelocityEngine newEngine = new VelocityEngine();
			newEngine.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
			newEngine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
			newEngine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
			newEngine.setProperty(RuntimeConstants.OUTPUT_ENCODING, "UTF-8");
			newEngine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS,
					"org.apache.velocity.runtime.log.NullLogChute");
			newEngine.init();
			engine = newEngine;
		}
		return engine;
	}

	public static String getRenderedContent(String templateContent, Map context) {
		return getRenderedContent(templateContent, new VelocityContext(context));
	}

	public static String getRenderedContent(String templateContent, Context context) {
		StringWriter writer = new StringWriter();
		getEngine().evaluate(context, writer, "VelocityUtils", templateContent == null ? "" : templateContent);
		return writer.toString();
	}

	public static String getRenderedTemplate(String templateName, Map context) {
		return getRenderedTemplate(templateName, new VelocityContext(context));
	}

	public static String getRenderedTemplate(String templateName, Context context) {
		String name = templateName.startsWith("/") ? templateName.substring(1) : templateName;
		Template template = getEngine().getTemplate(name, "UTF-8");
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}
}
