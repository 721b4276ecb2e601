/*
 * Base class for macros that serves both the newer Macro interface and the older BaseMacro
 * renderer API. Both execute methods return an empty string, so each subclass overrides the one it
 * needs. It declares rich-text body and block output by default. Static helpers build
 * pipe-separated parameter strings, while instance helpers produce error markup, safe IDs and
 * Velocity-rendered templates.
 */
package com.bravelix.core.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.Link;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;
import com.bravelix.core.util.SafeId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BravelixBaseMacro extends BaseMacro implements Macro {

	/**
	 * These symbols are shared constants that subclasses compare parameter values against; nothing
	 * here interprets them.
	 */
	public static final String CURRENT_USER_SYMBOL = "@user";
	public static final String NONE_SYMBOL = "@none";
	public static final String THIS_PAGE_SYMBOL = "@self";
	public static final Object PARAMETERS_KEY = "parameters";

	public static String buildParameterString(Map<String, String> parameters) {
		return buildParameterString(parameters, false);
	}

	/**
	 * Builds key=value pairs in the map's iteration order. With ignoreEmpty false, a null value is
	 * concatenated as text, so a=1 and b=null become entries a=1 and b=null, joined with a
	 * vertical bar.
	 */
	public static String buildParameterString(Map<String, String> parameters, boolean ignoreEmpty) {
		BravelixList params = new BravelixList();

		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			// When ignoreEmpty is true, null values are skipped, as are values that
			// BravelixString.isSet rejects, so the keys drop out entirely.
			if (ignoreEmpty && ((entry.getValue() == null) || (!BravelixString.isSet(entry.getValue())))) {
				continue;
			}
			params.add(entry.getKey() + "=" + entry.getValue());
		}
		return params.join("|");
	}

	public static final String WIDTH_KEY = "width";
	public static final String HEIGHT_KEY = "height";

	public static final String DATE_FORMAT_KEY = "date-format";
	public static final String SUPPRESS_DATE = "none";
	public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";

	public static final String USERS_KEY = "users";
	public static final String GROUPS_KEY = "groups";
	public static final String NOT_USERS_KEY = "notusers";
	public static final String NOT_GROUPS_KEY = "notgroups";

	/*
	 * Helper methods
	 */

	public String errorWithHelp(String message) {
		// The message is inserted unescaped inside the span, so any markup in it will be rendered.
		return "<span class='error'>" + message
				+ " Visit the <a href='http://docs.example/display/zen/help'>help page</a>.</span>";
	}

	/*
	 * Overrides
	 */

	public String execute(Map aParameters, String aBody, ConversionContext aConversionContext)
			throws MacroExecutionException {
		// The default produces no output; a subclass that does not override this renders nothing
		// under the newer API.
		return "";
	}

	@SuppressWarnings("deprecation")
	public String execute(Map aParameters, String aBody, RenderContext aRenderContext) throws MacroException {
		return "";
	}

	@SuppressWarnings("deprecation")
	public List<Link> extractLinks(String aMacroBody) {
		return new ArrayList<>();
	}

	public BodyType getBodyType() {
		return BodyType.RICH_TEXT;
	}

	public RenderMode getBodyRenderMode() {
		// Since getBodyType here always returns RICH_TEXT, this gives ALL unless a subclass
		// overrides getBodyType to return NONE.
		return this.getBodyType().equals(Macro.BodyType.NONE) ? RenderMode.NO_RENDER : RenderMode.ALL;
	}

	public OutputType getOutputType() {
		return OutputType.BLOCK;
	}

	public boolean hasBody() {
		return true;
	}

	public String localSafeId() {
		return SafeId.localSafeId();
	}

	public String localSafeId(String root) {
		return SafeId.localSafeId(root);
	}

	/**
	 * The template is rendered against the Velocity context held by the given macro context, so
	 * values must be placed there before this call.
	 */
	public String renderTemplate(String templatePath, BravelixMacroContext context) {
		return VelocityUtils.getRenderedTemplate(templatePath, context.getVelocityContext());
	}

	protected static final String DISABLE_WRAP_MACRO = "confluence.wrap.macro.disable";
}
