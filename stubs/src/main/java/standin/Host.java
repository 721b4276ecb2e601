// Stand-in for Confluence: no part of the plug-in. The host: loads the plug-in and runs one
// request line at a time, as Confluence would, returning what it printed.
package standin;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.bonnie.search.Extractor;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.definition.PlainTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.comalatech.workflow.State;
import com.comalatech.workflow.event.StateChangeEvent;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.LocaleProvider;
import com.opensymphony.xwork2.Validateable;
import com.opensymphony.xwork2.interceptor.ValidationAware;
import com.sun.jersey.core.spi.factory.AbstractRuntimeDelegate;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.RuntimeDelegate;

import org.apache.lucene.index.IndexableField;
import org.apache.struts2.dispatcher.HttpParameters;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.osgi.framework.BundleException;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Plays Confluence for the plug-in: starts the in-memory components, loads the plug-in's
 * modules from its class loader, and runs request lines (see ConsoleHost for the commands).
 * The current user (as NAME) is the thread's, as in Confluence.
 */
public class Host {

	/** A request that cannot be run as written: printed as "error: ...". */
	static class HostError extends RuntimeException {
		HostError(String message) {
			super(message);
		}
	}

	private static final Pattern NEWLINE_ESCAPE = Pattern.compile("\\\\n");

	/** The JAX-RS 1.1 runtime of the REST modules (Response and its builder), from jersey-core. */
	static class HostRuntimeDelegate extends AbstractRuntimeDelegate {
		@Override
		public <T> T createEndpoint(Application application, Class<T> endpointType) {
			// Unlike a full JAX-RS runtime, which can create endpoints for an Application, this
			// delegate always throws; only Response and its builder come from the inherited
			// jersey-core code.
			throw new UnsupportedOperationException("no JAX-RS endpoints in the host");
		}
	}

	private final ClassLoader pluginLoader;
	private final File confluenceHome;
	private final HostEventPublisher eventPublisher = new HostEventPublisher();
	private final PluginModules modules;

	/** Starts the components with Confluence's home folder and loads the plug-in from the loader. */
	public Host(ClassLoader pluginLoader, File confluenceHome) {
		this.pluginLoader = pluginLoader;
		this.confluenceHome = confluenceHome;
		RuntimeDelegate.setInstance(new HostRuntimeDelegate());
		AuthenticatedUserThreadLocal.set(null);
		HostComponents.start(confluenceHome);
		File install = new File(confluenceHome, "install");
		install.mkdirs();
		// Confluence's install folder (the web application's root) lies below its home folder here.
		com.opensymphony.webwork.ServletActionContext.setServletConfig(new org.springframework.mock.web.MockServletConfig(
				new org.springframework.mock.web.MockServletContext("file:" + install.getAbsolutePath(),
						new org.springframework.core.io.FileSystemResourceLoader())));
		ContainerManager.registerComponent("eventPublisher", eventPublisher);
		ContainerManager.registerComponent("transactionTemplate", new HostTransactionTemplate());
		ContainerManager.registerComponent("pluginLicenseManager", new UnlicensedPluginLicenseManager());
		try {
			ContainerManager.registerComponent("bootstrapContext", HostOsgi.bootstrapContext(confluenceHome));
		} catch (BundleException ex) {
			throw new IllegalStateException("the OSGi container did not start", ex);
		}
		modules = withPluginLoader(() -> new PluginModules(pluginLoader, eventPublisher));
		ContainerManager.registerComponent("pluginAccessor", new HostPlugins(modules.getPluginKey()));
		Object i18n = ContainerManager.getComponent("i18NBeanFactory");
		for (String location : modules.getI18nResources()) {
			((PluginI18n) i18n).addResource(pluginLoader, location);
		}
		eventPublisher.takeDeliveries();
	}

	public PluginModules getModules() {
		return modules;
	}

	public HostEventPublisher getEventPublisher() {
		return eventPublisher;
	}

	/** What loading the plug-in gave: a summary line, then each module that could not be made. */
	public String getLoadReport() {
		StringBuilder report = new StringBuilder(modules.summary());
		for (String problem : modules.getProblems()) {
			report.append("\nload error: ").append(problem);
		}
		return report.toString();
	}

	/**
	 * Runs one request line and returns what it printed (no trailing newline); blank lines and
	 * lines starting with # give "". Nothing is thrown: failures are printed.
	 */
	public String run(String line) {
		String trimmed = line == null ? "" : line.strip();
		if (trimmed.isEmpty() || trimmed.startsWith("#")) {
			return "";
		}
		List<String> out = new ArrayList<>();
		eventPublisher.takeDeliveries();
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(pluginLoader);
		try {
			dispatch(trimmed, out);
		} catch (HostError ex) {
			out.add("error: " + ex.getMessage());
		} catch (Throwable ex) {
			out.add(describe(ex));
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		if (!trimmed.startsWith("event ") && !trimmed.equals("event")) {
			for (String delivery : eventPublisher.takeDeliveries()) {
				out.add("event: " + delivery);
			}
		}
		return String.join("\n", out);
	}

	private void dispatch(String line, List<String> out) throws Exception {
		String command = line.split("\\s+", 2)[0];
		if (command.equals("rest")) {
			String[] parts = line.split("\\s+", 4);
			if (parts.length < 3) {
				throw new HostError("usage: rest METHOD PATH [JSON body | @file]");
			}
			rest(parts[1], parts[2], parts.length > 3 ? parts[3] : null, out);
			return;
		}
		List<String> args = tokenize(line);
		args.remove(0);
		switch (command) {
			case "user":
				user(args, out);
				break;
			case "as":
				as(args, out);
				break;
			case "space":
				space(args, out);
				break;
			case "page":
				page(args, false, out);
				break;
			case "blogpost":
				page(args, true, out);
				break;
			case "show":
				show(args, out);
				break;
			case "action":
				action(args, out);
				break;
			case "macro":
				macro(args, out);
				break;
			case "event":
				event(args, out);
				break;
			case "job":
				job(args, out);
				break;
			case "condition":
				condition(args, out);
				break;
			case "servlet":
				servlet(args, out);
				break;
			case "extract":
				extract(args, out);
				break;
			default:
				throw new HostError("unknown command " + command + " (user, as, space, page, blogpost, show, action,"
						+ " macro, rest, event, job, condition, servlet, extract)");
		}
	}

	// --- host data ---

	private void user(List<String> args, List<String> out) throws Exception {
		need(args, 1, "user NAME [GROUP...]");
		String name = args.get(0);
		List<String> groupNames = args.subList(1, args.size());
		UserAccessor userAccessor = (UserAccessor) ContainerManager.getComponent("userAccessor");
		GroupManager groupManager = (GroupManager) ContainerManager.getComponent("groupManager");
		for (String groupName : groupNames) {
			if (groupManager.getGroup(groupName) == null) {
				groupManager.createGroup(groupName);
			}
		}
		ConfluenceUser user = userAccessor.getUserByName(name);
		if (user == null) {
			user = userAccessor.addUser(name, name, name + "@example.com", name, groupNames.toArray(new String[0]));
		}
		for (String groupName : groupNames) {
			Group group = groupManager.getGroup(groupName);
			if (!userAccessor.hasMembership(group, user)) {
				groupManager.addMembership(group, user);
			}
		}
		out.add("user " + user.getName() + " <" + user.getEmail() + ">, groups: "
				+ String.join(", ", userAccessor.getGroupNames(user)));
	}

	private void as(List<String> args, List<String> out) {
		need(args, 1, "as NAME|anonymous");
		if (args.get(0).equals("anonymous")) {
			AuthenticatedUserThreadLocal.set(null);
			out.add("current user: anonymous");
			return;
		}
		ConfluenceUser user = ((UserAccessor) ContainerManager.getComponent("userAccessor")).getUserByName(args.get(0));
		if (user == null) {
			throw new HostError("no user " + args.get(0));
		}
		AuthenticatedUserThreadLocal.set(user);
		out.add("current user: " + user.getName());
	}

	private void space(List<String> args, List<String> out) {
		need(args, 2, "space KEY \"NAME\"");
		SpaceManager spaceManager = (SpaceManager) ContainerManager.getComponent("spaceManager");
		if (spaceManager.getSpace(args.get(0)) != null) {
			throw new HostError("space " + args.get(0) + " exists");
		}
		Space space = spaceManager.createSpace(args.get(0), args.get(1), null, AuthenticatedUserThreadLocal.get());
		Page home = space.getHomePage();
		out.add("space " + space.getKey() + ": " + space.getName()
				+ (home == null ? "" : ", home page " + home.getId() + ": " + home.getTitle()));
	}

	private void page(List<String> args, boolean blogPost, List<String> out) {
		String usage = blogPost ? "blogpost KEY \"TITLE\" body=STORAGE-XHTML"
				: "page KEY \"TITLE\" [parent=\"TITLE\"] body=STORAGE-XHTML";
		need(args, 2, usage);
		Map<String, String> options = options(args.subList(2, args.size()));
		Space space = ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace(args.get(0));
		if (space == null) {
			throw new HostError("no space " + args.get(0));
		}
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		AbstractPage content = blogPost ? new BlogPost() : new Page();
		content.setSpace(space);
		content.setTitle(args.get(1));
		content.setBodyAsString(options.getOrDefault("body", ""));
		content.setCreator(user);
		content.setLastModifier(user);
		Date now = new Date();
		content.setCreationDate(now);
		content.setLastModificationDate(now);
		if (!blogPost) {
			if (pageManager.getPage(space.getKey(), args.get(1)) != null) {
				throw new HostError("page " + args.get(1) + " exists in " + space.getKey());
			}
			String parentTitle = options.get("parent");
			if (parentTitle != null) {
				Page parent = pageManager.getPage(space.getKey(), parentTitle);
				if (parent == null) {
					throw new HostError("no page " + parentTitle + " in " + space.getKey());
				}
				parent.addChild((Page) content);
			}
		}
		pageManager.saveContentEntity(content, new DefaultSaveContext(false, true, false));
		out.add((blogPost ? "blog post " : "page ") + content.getId() + ": " + content.getTitle()
				+ (content instanceof Page && ((Page) content).getParent() != null
						? " (under " + ((Page) content).getParent().getTitle() + ")" : ""));
	}

	private void show(List<String> args, List<String> out) {
		need(args, 1, "show KEY");
		Space space = ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace(args.get(0));
		if (space == null) {
			throw new HostError("no space " + args.get(0));
		}
		out.add("space " + space.getKey() + ": " + space.getName());
		if (space.getDescription() != null && !space.getDescription().getLabels().isEmpty()) {
			out.add("  labels: " + labels(space.getDescription()));
		}
		Map<String, List<String>> permissions = new LinkedHashMap<>();
		for (SpacePermission permission : space.getPermissions()) {
			String subject = permission.getGroup() != null ? "group " + permission.getGroup()
					: permission.getUserSubject() != null ? "user " + permission.getUserSubject().getName() : "anonymous";
			permissions.computeIfAbsent(subject, key -> new ArrayList<>()).add(permission.getType());
		}
		for (Map.Entry<String, List<String>> entry : permissions.entrySet()) {
			out.add("  permissions of " + entry.getKey() + ": " + String.join(" ", entry.getValue()));
		}
		BandanaManager bandana = (BandanaManager) ContainerManager.getComponent("bandanaManager");
		ConfluenceBandanaContext context = new ConfluenceBandanaContext(space);
		for (String key : new TreeMap<>(toMap(bandana.getKeys(context))).keySet()) {
			out.add("  data " + key + " = " + bandana.getValue(context, key));
		}
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		for (Page page : pageManager.getTopLevelPages(space)) {
			showContent(page, "  ", out);
		}
		for (BlogPost blogPost : pageManager.getBlogPosts(space, true)) {
			showContent(blogPost, "  ", out);
		}
	}

	private static Map<String, Boolean> toMap(Iterable<String> keys) {
		Map<String, Boolean> map = new LinkedHashMap<>();
		if (keys != null) {
			for (String key : keys) {
				map.put(key, Boolean.TRUE);
			}
		}
		return map;
	}

	private void showContent(AbstractPage content, String indent, List<String> out) {
		out.add(indent + (content instanceof BlogPost ? "blog post " : "page ") + content.getId() + ": "
				+ content.getTitle());
		String inner = indent + "  ";
		out.add(inner + "body: " + content.getBodyAsString().replace("\n", "\n" + inner + "      "));
		if (!content.getLabels().isEmpty()) {
			out.add(inner + "labels: " + labels(content));
		}
		Map<String, String> properties = ((MemoryProperties) ContainerManager.getComponent("contentPropertyManager"))
				.getProperties(content);
		for (Map.Entry<String, String> property : new TreeMap<>(properties).entrySet()) {
			out.add(inner + "property " + property.getKey() + " = " + property.getValue());
		}
		for (String type : new String[] { "View", "Edit" }) {
			ContentPermissionSet set = content.getContentPermissionSet(type);
			if (set != null && !set.isEmpty()) {
				List<String> subjects = new ArrayList<>();
				for (ContentPermission permission : set) {
					subjects.add(permission.isGroupPermission() ? "group " + permission.getGroupName()
							: "user " + permission.getUserName());
				}
				out.add(inner + type.toLowerCase() + " restricted to: " + String.join(", ", subjects));
			}
		}
		if (content instanceof Page) {
			for (Page child : ((Page) content).getChildren()) {
				showContent(child, inner, out);
			}
		}
	}

	private static String labels(ContentEntityObject content) {
		List<String> names = new ArrayList<>();
		for (Label label : content.getLabels()) {
			names.add(label.toString());
		}
		return String.join(", ", names);
	}

	// --- actions ---

	private void action(List<String> args, List<String> out) throws Exception {
		need(args, 1, "action NAME[!METHOD] [param=value...] [file:FIELD=PATH...]");
		String spec = args.get(0);
		int bang = spec.indexOf('!');
		String name = bang < 0 ? spec : spec.substring(0, bang);
		PluginModules.ActionModule module = modules.getAction(name);
		if (module == null) {
			throw new HostError("no action " + name);
		}
		String methodName = bang >= 0 ? spec.substring(bang + 1) : module.method != null ? module.method : "execute";
		Class<?> type = modules.loadClass(module.className);
		Method method;
		try {
			method = type.getMethod(methodName);
		} catch (NoSuchMethodException ex) {
			throw new HostError("action " + name + " has no method " + methodName + "()");
		}
		Map<String, List<String>> parameters = new LinkedHashMap<>();
		Map<String, List<String>> files = new LinkedHashMap<>();
		for (String arg : args.subList(1, args.size())) {
			int equals = arg.indexOf('=');
			if (equals <= 0) {
				throw new HostError("expected name=value, got " + arg);
			}
			String key = arg.substring(0, equals);
			String value = arg.substring(equals + 1);
			if (key.startsWith("file:")) {
				files.computeIfAbsent(key.substring(5), k -> new ArrayList<>()).add(value);
			} else {
				parameters.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
			}
		}

		String path = module.namespace + "/" + module.name + ".action";
		MockHttpServletRequest request = new MockHttpServletRequest(files.isEmpty() ? httpMethod(method) : "POST", path);
		request.setContextPath(HostSettings.CONTEXT_PATH);
		request.setServletPath(path);
		for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
			request.addParameter(parameter.getKey(), parameter.getValue().toArray(new String[0]));
		}
		HttpServletRequest effective = request;
		HostMultiPartRequest multiPart = null;
		if (!files.isEmpty()) {
			multiPart = new HostMultiPartRequest();
			for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
				for (String value : parameter.getValue()) {
					multiPart.addParameter(parameter.getKey(), value);
				}
			}
			File saveDir = uploadFolder();
			for (Map.Entry<String, List<String>> field : files.entrySet()) {
				for (String file : field.getValue()) {
					Path source = Path.of(file);
					if (!Files.isRegularFile(source)) {
						throw new HostError("no file " + file);
					}
					Path saved = Files.createTempFile(saveDir.toPath(), "upload_", ".tmp");
					Files.copy(source, saved, StandardCopyOption.REPLACE_EXISTING);
					multiPart.addFile(field.getKey(), saved.toFile(), source.getFileName().toString());
				}
			}
			effective = new MultiPartRequestWrapper(multiPart, request, saveDir.getPath(), ENGLISH, true);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();

		Object action = modules.create(type);
		ActionContext context = ActionContext.of(new HashMap<>()).bind();
		context.withServletRequest(effective).withServletResponse(response).withActionName(module.name)
				.withParameters(HttpParameters.create(effective.getParameterMap()).build())
				.withLocale(Locale.ENGLISH).withSession(new HashMap<>()).withApplication(new HashMap<>());
		org.apache.struts2.ServletActionContext.setRequest(effective);
		org.apache.struts2.ServletActionContext.setResponse(response);
		com.opensymphony.webwork.ServletActionContext.setRequest(effective);
		com.opensymphony.webwork.ServletActionContext.setResponse(response);
		try {
			// No interceptor stack runs here: parameters are set, then validate<Method>() and
			// validate(), then the action method. Struts' default stack would also call
			// Preparable.prepare() and apply validation rules declared in XML or annotations, and
			// none of that happens.
			for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
				String problem = setParameter(action, parameter.getKey(), parameter.getValue());
				if (problem != null) {
					out.add(problem);
				}
			}
			if (action instanceof Validateable) {
				Method specific = publicMethod(type, "validate" + capitalize(methodName));
				if (specific != null) {
					invoke(specific, action);
				}
				((Validateable) action).validate();
			}
			String result;
			if (action instanceof ValidationAware && ((ValidationAware) action).hasErrors()) {
				result = "input";
			} else {
				Object returned = invoke(method, action);
				result = returned == null ? "none" : returned.toString();
			}
			out.add("result: " + result);
			if (action instanceof ValidationAware) {
				ValidationAware messages = (ValidationAware) action;
				for (String error : messages.getActionErrors()) {
					out.add("action error: " + error);
				}
				for (String message : messages.getActionMessages()) {
					out.add("action message: " + message);
				}
				for (Map.Entry<String, List<String>> field : messages.getFieldErrors().entrySet()) {
					for (String error : field.getValue()) {
						out.add("field error " + field.getKey() + ": " + error);
					}
				}
			}
			String view = module.views.get(result);
			if (view == null) {
				out.add("(no view for result " + result + ")");
			} else if (!"velocity".equals(module.viewTypes.get(result))) {
				out.add("view (" + module.viewTypes.get(result) + "): " + view);
			} else {
				Map<String, Object> velocity = MacroUtils.defaultVelocityContext();
				velocity.put("action", action);
				velocity.put("req", effective);
				String rendered;
				try {
					rendered = VelocityUtils.getRenderedTemplate(view, velocity);
				} catch (org.apache.velocity.exception.ResourceNotFoundException ex) {
					throw new HostError("no view " + view + " in the plug-in");
				}
				String tidy = tidy(rendered);
				if (!tidy.isEmpty()) {
					out.add(tidy);
				}
			}
		} finally {
			com.opensymphony.webwork.ServletActionContext.setRequest(null);
			com.opensymphony.webwork.ServletActionContext.setResponse(null);
			ActionContext.clear();
			if (multiPart != null) {
				multiPart.cleanUp();
			}
		}
	}

	private static final LocaleProvider ENGLISH = new LocaleProvider() {
		@Override
		public Locale getLocale() {
			return Locale.ENGLISH;
		}

		@Override
		public boolean isValidLocaleString(String localeStr) {
			return localeStr != null && !localeStr.isEmpty();
		}

		@Override
		public boolean isValidLocale(Locale locale) {
			return locale != null;
		}
	};

	/** Where Struts saves uploaded files: the bootstrap's struts.multipart.saveDir, else home/temp. */
	private File uploadFolder() throws IOException {
		File folder = null;
		try {
			BootstrapManager bootstrap = (BootstrapManager) ContainerManager.getComponent("bootstrapManager");
			String path = bootstrap.getFilePathProperty("struts.multipart.saveDir");
			if (path != null) {
				folder = new File(path);
			}
		} catch (RuntimeException ex) {
			// no bootstrap setting: the home folder's temp
		}
		if (folder == null) {
			folder = new File(confluenceHome, "temp");
		}
		Files.createDirectories(folder.toPath());
		return folder;
	}

	/** The method the form would be sent with: the first one the action method permits, else GET. */
	private static String httpMethod(Method method) {
		PermittedMethods permitted = method.getAnnotation(PermittedMethods.class);
		return permitted == null || permitted.value().length == 0 ? "GET" : permitted.value()[0].name();
	}

	/** Sets the parameter through the action's setter; returns a note when it cannot be set. */
	private static String setParameter(Object action, String name, List<String> values) throws Exception {
		String setterName = "set" + capitalize(name);
		Method chosen = null;
		int best = Integer.MAX_VALUE;
		// Only a public one-argument setter named after the whole parameter name is looked for. It
		// is ranked String, then String[], then boolean/int/long. Struts' parameter handling also
		// follows dotted names into nested objects and converts many more types; such parameters
		// come out here as "ignored parameter NAME (no setter)".
		for (Method method : action.getClass().getMethods()) {
			if (method.getName().equals(setterName) && method.getParameterCount() == 1
					&& !Modifier.isStatic(method.getModifiers())) {
				int rank = rank(method.getParameterTypes()[0]);
				if (rank < best) {
					best = rank;
					chosen = method;
				}
			}
		}
		if (chosen == null || best == Integer.MAX_VALUE) {
			return "ignored parameter " + name + " (no setter)";
		}
		Class<?> type = chosen.getParameterTypes()[0];
		Object value;
		try {
			value = convert(type, values);
		} catch (IllegalArgumentException ex) {
			if (action instanceof ValidationAware) {
				((ValidationAware) action).addFieldError(name, "Invalid field value for field \"" + name + "\".");
			}
			return null;
		}
		invoke(chosen, action, value);
		return null;
	}

	private static int rank(Class<?> type) {
		if (type == String.class) {
			return 0;
		}
		if (type == String[].class) {
			return 1;
		}
		if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
				|| type == long.class || type == Long.class) {
			return 2;
		}
		return Integer.MAX_VALUE;
	}

	private static Object convert(Class<?> type, List<String> values) {
		String first = values.get(0);
		if (type == String.class) {
			return first;
		}
		if (type == String[].class) {
			return values.toArray(new String[0]);
		}
		if (type == boolean.class || type == Boolean.class) {
			if (first.equalsIgnoreCase("true") || first.equalsIgnoreCase("on")) {
				return Boolean.TRUE;
			}
			if (first.equalsIgnoreCase("false") || first.isEmpty()) {
				return Boolean.FALSE;
			}
			throw new IllegalArgumentException(first);
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(first.trim());
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(first.trim());
		}
		throw new IllegalArgumentException(type.getName());
	}

	// --- macros ---

	private void macro(List<String> args, List<String> out) throws Exception {
		need(args, 1, "macro NAME page=KEY:TITLE [param=value...] [body=TEXT]");
		String name = args.get(0);
		Object instance = modules.getMacro(name);
		if (!(instance instanceof Macro)) {
			throw new HostError("no xhtml-macro " + name);
		}
		Macro macro = (Macro) instance;
		Map<String, String> options = options(args.subList(1, args.size()));
		String pageRef = options.remove("page");
		if (pageRef == null) {
			throw new HostError("macro " + name + ": page=KEY:TITLE is missing");
		}
		String body = options.remove("body");
		AbstractPage page = content(pageRef);
		DefaultConversionContext context = new DefaultConversionContext(page.toPageContext());

		MacroDefinition definition = findMacroDefinition(page, name, context);
		if (definition == null) {
			definition = MacroDefinition.builder().withName(name).withStorageVersion("1").build();
			definition.setMacroId(new MacroId(UUID.randomUUID().toString()));
		}
		Map<String, String> parameters = new LinkedHashMap<>(definition.getParameters());
		parameters.putAll(options);
		definition.setParameters(parameters);
		if (body != null) {
			definition.setBody(macro.getBodyType() == Macro.BodyType.RICH_TEXT ? new RichTextMacroBody(body)
					: new PlainTextMacroBody(body));
		} else if (definition.getBody() != null) {
			body = definition.getBodyText();
		}
		context.setProperty("macroDefinition", definition);

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/pages/viewpage.action");
		request.setContextPath(HostSettings.CONTEXT_PATH);
		request.setServletPath("/pages/viewpage.action");
		request.addParameter("pageId", page.getIdAsString());
		final String macroBody = body;
		try {
			String html = withRequest(request, () -> macro.execute(parameters, macroBody, context));
			out.add(html == null ? "" : html.strip());
		} catch (MacroExecutionException ex) {
			out.add("error: " + ex.getMessage());
		}
	}

	/** The first macro of the name in the page's storage format, or null. */
	private static MacroDefinition findMacroDefinition(AbstractPage page, String name, DefaultConversionContext context) {
		XhtmlContent xhtmlContent;
		try {
			xhtmlContent = (XhtmlContent) ContainerManager.getComponent("xhtmlContent");
		} catch (RuntimeException ex) {
			return null;
		}
		MacroDefinition[] found = new MacroDefinition[1];
		try {
			xhtmlContent.updateMacroDefinitions(page.getBodyAsString(), context, definition -> {
				if (found[0] == null && name.equals(definition.getName())) {
					found[0] = definition;
				}
				return definition;
			});
		} catch (Exception ex) {
			throw new HostError("cannot read the macros of " + page.getTitle() + ": " + ex.getMessage());
		}
		return found[0];
	}

	// --- REST ---

	private void rest(String httpMethod, String path, String body, List<String> out) throws Exception {
		String verb = httpMethod.toUpperCase(Locale.ROOT);
		String query = null;
		int question = path.indexOf('?');
		if (question >= 0) {
			query = path.substring(question + 1);
			path = path.substring(0, question);
		}
		String fullPath = path;
		for (String prefix : modules.getRestPrefixes()) {
			if (path.startsWith(prefix + "/") || path.equals(prefix)) {
				path = path.substring(prefix.length());
				break;
			}
		}
		if (fullPath.equals(path) && !modules.getRestPrefixes().isEmpty()) {
			fullPath = modules.getRestPrefixes().get(0) + (path.startsWith("/") ? "" : "/") + path;
		}
		if (body != null && body.startsWith("@")) {
			body = Files.readString(Path.of(body.substring(1)), StandardCharsets.UTF_8);
		}
		Map<String, String> queryParameters = new LinkedHashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				// Query values are kept as written, with no percent-decoding, so "q=a%20b" passes
				// "a%20b". JAX-RS decodes @QueryParam values unless @Encoded is given. A repeated
				// name keeps only its last value here.
				queryParameters.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
			}
		}
		Class<?> resourceClass = null;
		Method resourceMethod = null;
		Map<String, String> pathParameters = null;
		boolean pathFound = false;
		for (Class<?> type : modules.getRestResources()) {
			String base = type.getAnnotation(javax.ws.rs.Path.class).value();
			for (Method method : type.getMethods()) {
				javax.ws.rs.Path methodPath = method.getAnnotation(javax.ws.rs.Path.class);
				// @Consumes and @Produces are not looked at, so a method is chosen by path and
				// verb alone. A JAX-RS runtime would also match the request's content type and
				// accepted types.
				String verbOfMethod = httpVerb(method);
				if (verbOfMethod == null) {
					continue;
				}
				Map<String, String> matched = match(join(base, methodPath == null ? "" : methodPath.value()), path);
				if (matched != null) {
					pathFound = true;
					// When several methods fit the path and verb, the last one met wins. JAX-RS
					// instead ranks templates, preferring more literal characters over template
					// variables, so overlapping templates can pick another method there.
					if (verbOfMethod.equals(verb)) {
						resourceClass = type;
						resourceMethod = method;
						pathParameters = matched;
					}
				}
			}
		}
		if (resourceMethod == null) {
			out.add("status: " + (pathFound ? 405 : 404));
			return;
		}
		Object[] arguments = new Object[resourceMethod.getParameterCount()];
		Annotation[][] annotations = resourceMethod.getParameterAnnotations();
		Class<?>[] types = resourceMethod.getParameterTypes();
		for (int i = 0; i < arguments.length; i++) {
			// Any parameter without @PathParam or @QueryParam gets the request body, including
			// ones marked @Context, @HeaderParam or @FormParam. JAX-RS would inject the request
			// for @Context or read the header or form field. convert() handles only String,
			// String[], boolean, int and long and throws IllegalArgumentException for any other
			// type, unlike a JAX-RS runtime, which reads such entity parameters through its
			// message body readers. A missing value gives null, so a primitive parameter with no
			// value makes the reflective call fail, where JAX-RS would pass the type's default or
			// honour @DefaultValue.
			String value = body;
			for (Annotation annotation : annotations[i]) {
				if (annotation instanceof PathParam) {
					value = pathParameters.get(((PathParam) annotation).value());
				} else if (annotation instanceof QueryParam) {
					value = queryParameters.get(((QueryParam) annotation).value());
				}
			}
			arguments[i] = value == null ? null : convert(types[i], List.of(value));
		}
		// Resource methods run for whatever user is current, including anonymous. Atlassian's REST
		// modules refuse anonymous requests unless the method or class carries @AnonymousAllowed;
		// no such annotation is checked here.
		Object resource = modules.create(resourceClass);
		MockHttpServletRequest request = new MockHttpServletRequest(verb, fullPath);
		request.setContextPath(HostSettings.CONTEXT_PATH);
		request.setServletPath("/rest");
		if (body != null) {
			request.setContent(body.getBytes(StandardCharsets.UTF_8));
		}
		final Method chosen = resourceMethod;
		Object result = withRequest(request, () -> invoke(chosen, resource, arguments));
		int status;
		Object entity;
		if (result instanceof Response) {
			status = ((Response) result).getStatus();
			entity = ((Response) result).getEntity();
		} else {
			status = result == null ? 204 : 200;
			entity = result;
		}
		out.add("status: " + status);
		if (entity != null) {
			out.add(json(entity));
		}
	}

	private static String httpVerb(Method method) {
		for (Annotation annotation : method.getAnnotations()) {
			HttpMethod verb = annotation.annotationType().getAnnotation(HttpMethod.class);
			if (verb != null) {
				return verb.value();
			}
		}
		return null;
	}

	private static String join(String base, String sub) {
		String joined = "/" + base + "/" + sub;
		joined = joined.replaceAll("/+", "/");
		return joined.length() > 1 && joined.endsWith("/") ? joined.substring(0, joined.length() - 1) : joined;
	}

	/** The path parameters when the path fits the template ({name} is one segment), else null. */
	private static Map<String, String> match(String template, String path) {
		String[] templateParts = template.replaceAll("^/+|/+$", "").split("/");
		String[] pathParts = path.replaceAll("^/+|/+$", "").split("/");
		if (templateParts.length != pathParts.length) {
			return null;
		}
		Map<String, String> parameters = new LinkedHashMap<>();
		for (int i = 0; i < templateParts.length; i++) {
			String part = templateParts[i];
			if (part.startsWith("{") && part.endsWith("}")) {
				String name = part.substring(1, part.length() - 1);
				int colon = name.indexOf(':');
				// Each template part fits exactly one path segment, kept undecoded, and any
				// regular expression after the colon is dropped. Two cases differ from JAX-RS.
				// "/items/{id: [0-9]+}" fits "/items/abc" here, giving id=abc, where JAX-RS gives
				// 404. "{path: .+}" never fits "a/b" here, because the segment counts differ,
				// though JAX-RS lets such a template span several segments.
				parameters.put((colon < 0 ? name : name.substring(0, colon)).trim(), pathParts[i]);
			} else if (!part.equals(pathParts[i])) {
				return null;
			}
		}
		return parameters;
	}

	/** The entity as JSON: strings as they are, maps and lists as such, beans by getters and fields. */
	static String json(Object entity) {
		if (entity instanceof String) {
			return (String) entity;
		}
		if (entity instanceof Map) {
			return new JSONObject((Map<?, ?>) entity).toString();
		}
		if (entity instanceof Collection || entity.getClass().isArray()) {
			return new JSONArray(entity).toString();
		}
		// Property names come only from org.json's getter rules and the declared field names, and
		// null field values are left out. Annotations that a JAX-RS JSON provider may honour to
		// rename, hide or format properties are not read.
		JSONObject json = new JSONObject(entity);
		for (Class<?> type = entity.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
						|| json.has(field.getName())) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(entity);
					if (value != null) {
						json.put(field.getName(), value);
					}
				} catch (ReflectiveOperationException | RuntimeException ex) {
					// a field that cannot be read stays out
				}
			}
		}
		return json.toString();
	}

	// --- events, jobs, conditions, servlets, extractors ---

	private static final String[] EVENT_PACKAGES = {
		"com.atlassian.confluence.event.events.content.page",
		"com.atlassian.confluence.event.events.content.blogpost",
		"com.atlassian.confluence.event.events.content.attachment",
		"com.atlassian.confluence.event.events.content.comment",
		"com.atlassian.confluence.event.events.label",
		"com.bravelix.core.comalaworkflowsservice",
		"com.bravelix.blueprintmaker.events.cluster",
		"com.comalatech.workflow.event",
	};

	private void event(List<String> args, List<String> out) throws Exception {
		need(args, 1, "event TYPE [KEY:TITLE]");
		Class<?> type = eventClass(args.get(0));
		// Comala Workflows moves the content into a state, named last: "published" is a published one.
		boolean stateChange = type == StateChangeEvent.class;
		if (stateChange) {
			need(args, 3, "event StateChangeEvent KEY:TITLE STATE");
		}
		List<String> reference = args.subList(1, args.size() - (stateChange ? 1 : 0));
		AbstractPage content = reference.isEmpty() ? null : content(String.join(" ", reference));
		Object event = null;
		if (stateChange) {
			State state = new State(args.get(args.size() - 1).equals("published"), content.getVersion());
			HostOsgi.COMALA_STATES.setState(content, state);
			event = new StateChangeEvent(this, content, state);
		}
		for (Constructor<?> constructor : type.getConstructors()) {
			Class<?>[] parameters = constructor.getParameterTypes();
			if (content != null && parameters.length == 2 && parameters[0] == Object.class
					&& parameters[1].isInstance(content)) {
				event = constructor.newInstance(this, content);
			} else if (content == null && parameters.length == 1 && parameters[0] == Object.class) {
				event = constructor.newInstance(this);
			}
		}
		if (event == null) {
			throw new HostError(type.getSimpleName() + " cannot be made "
					+ (content == null ? "from a source alone" : "with the " + content.getType() + " " + content.getTitle()));
		}
		out.add("published " + type.getSimpleName()
				+ (content == null ? "" : " (" + content.getType() + " " + content.getId() + ": " + content.getTitle() + ")"));
		eventPublisher.publish(event);
		for (String delivery : eventPublisher.takeDeliveries()) {
			out.add("delivered " + delivery);
		}
	}

	private Class<?> eventClass(String name) {
		List<String> candidates = new ArrayList<>();
		if (name.contains(".")) {
			candidates.add(name);
		} else {
			for (String pack : EVENT_PACKAGES) {
				candidates.add(pack + "." + name);
			}
		}
		for (String candidate : candidates) {
			try {
				return Class.forName(candidate, true, pluginLoader);
			} catch (ClassNotFoundException ex) {
				// try the next package
			}
		}
		throw new HostError("no event class " + name);
	}

	private void job(List<String> args, List<String> out) throws Exception {
		need(args, 1, "job KEY");
		String key = args.get(0);
		String configKey = null;
		for (Map.Entry<String, String> job : modules.getJobs().entrySet()) {
			if (job.getKey().equals(key) || job.getValue().equals(key)) {
				configKey = job.getKey();
			}
		}
		if (configKey == null) {
			throw new HostError("no job " + key);
		}
		Object runner = modules.component(modules.getJobs().get(configKey));
		if (!(runner instanceof JobRunner)) {
			throw new HostError("job " + key + ": component " + modules.getJobs().get(configKey) + " is no JobRunner");
		}
		JobRunnerResponse response = ((JobRunner) runner).runJob(new JobRunnerRequest(configKey));
		out.add("job " + configKey + " ran, response: " + (response == null ? "null" : response.toString()));
	}

	private void condition(List<String> args, List<String> out) throws Exception {
		need(args, 1, "condition KEY");
		List<PluginModules.WebCondition> conditions = modules.getWebItems().get(args.get(0));
		if (conditions == null) {
			throw new HostError("no web-item " + args.get(0));
		}
		boolean display = true;
		WebInterfaceContext context = new WebInterfaceContext() {
		};
		for (PluginModules.WebCondition condition : conditions) {
			Method shouldDisplay = findMethod(condition.condition.getClass(), "shouldDisplay", WebInterfaceContext.class);
			if (shouldDisplay == null) {
				throw new HostError("condition " + condition.condition.getClass().getName() + " has no shouldDisplay");
			}
			shouldDisplay.setAccessible(true);
			boolean value = (Boolean) invoke(shouldDisplay, condition.condition, context);
			display &= condition.invert != value;
		}
		out.add(args.get(0) + ": " + display);
	}

	private void servlet(List<String> args, List<String> out) throws Exception {
		need(args, 1, "servlet PATH");
		String path = args.get(0);
		String query = null;
		int question = path.indexOf('?');
		if (question >= 0) {
			query = path.substring(question + 1);
			path = path.substring(0, question);
		}
		if (path.startsWith("/plugins/servlet/")) {
			path = path.substring("/plugins/servlet".length());
		}
		for (PluginModules.ServletModule module : modules.getServlets()) {
			for (String pattern : module.urlPatterns) {
				// The first module and pattern that fit are used, in module order, and the request
				// is always a GET. A servlet container picks by precedence instead: an exact
				// match, then the longest prefix, then an extension match. Any other method or a
				// request body cannot be sent here.
				if (matchesPattern(pattern, path)) {
					MockHttpServletRequest request = new MockHttpServletRequest("GET", "/plugins/servlet" + path);
					request.setContextPath(HostSettings.CONTEXT_PATH);
					request.setServletPath("/plugins/servlet");
					request.setPathInfo(path);
					if (query != null) {
						request.setQueryString(query);
						for (String pair : query.split("&")) {
							int equals = pair.indexOf('=');
							request.addParameter(equals < 0 ? pair : pair.substring(0, equals),
									equals < 0 ? "" : pair.substring(equals + 1));
						}
					}
					MockHttpServletResponse response = new MockHttpServletResponse();
					withRequest(request, () -> {
						module.servlet.service(request, response);
						return null;
					});
					out.add("status: " + response.getStatus()
							+ (response.getErrorMessage() == null ? "" : " " + response.getErrorMessage()));
					String body = response.getContentAsString();
					if (!body.isEmpty()) {
						out.add(body);
					}
					return;
				}
			}
		}
		out.add("status: 404");
	}

	private static boolean matchesPattern(String pattern, String path) {
		if (pattern.endsWith("/*")) {
			String base = pattern.substring(0, pattern.length() - 2);
			return path.equals(base) || path.startsWith(base + "/");
		}
		if (pattern.startsWith("*.")) {
			return path.endsWith(pattern.substring(1));
		}
		return pattern.equals(path);
	}

	private void extract(List<String> args, List<String> out) {
		need(args, 1, "extract KEY:TITLE");
		AbstractPage content = content(String.join(" ", args));
		org.apache.lucene.document.Document document = new org.apache.lucene.document.Document();
		StringBuffer text = new StringBuffer();
		for (Extractor extractor : modules.getExtractors()) {
			extractor.addFields(document, text, content);
		}
		out.add("searchable text: " + text.toString().strip());
		for (IndexableField field : document.getFields()) {
			out.add("field " + field.name() + ": " + field.stringValue());
		}
	}

	// --- helpers ---

	/** The page (or else blog post) of KEY:TITLE. */
	private static AbstractPage content(String reference) {
		int colon = reference.indexOf(':');
		if (colon <= 0) {
			throw new HostError("expected KEY:TITLE, got " + reference);
		}
		String key = reference.substring(0, colon);
		String title = reference.substring(colon + 1);
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		Page page = pageManager.getPage(key, title);
		if (page != null) {
			return page;
		}
		Space space = ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace(key);
		if (space != null) {
			for (BlogPost blogPost : pageManager.getBlogPosts(space, true)) {
				if (title.equals(blogPost.getTitle())) {
					return blogPost;
				}
			}
		}
		throw new HostError("no page or blog post " + title + " in " + key);
	}

	/** Runs the work with the request as the current one (WebWork's and Struts'), then clears it. */
	private static <T> T withRequest(HttpServletRequest request, Callable<T> work) throws Exception {
		ActionContext.of(new HashMap<>()).bind().withServletRequest(request).withLocale(Locale.ENGLISH);
		com.opensymphony.webwork.ServletActionContext.setRequest(request);
		try {
			return work.call();
		} finally {
			com.opensymphony.webwork.ServletActionContext.setRequest(null);
			ActionContext.clear();
		}
	}

	private <T> T withPluginLoader(Callable<T> work) {
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(pluginLoader);
		try {
			return work.call();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
	}

	/** Calls the method; an exception it throws comes out as itself. */
	private static Object invoke(Method method, Object target, Object... arguments) throws Exception {
		try {
			return method.invoke(target, arguments);
		} catch (InvocationTargetException ex) {
			Throwable cause = ex.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw ex;
		}
	}

	private static Method publicMethod(Class<?> type, String name) {
		try {
			return type.getMethod(name);
		} catch (NoSuchMethodException ex) {
			return null;
		}
	}

	/** The method of the class or a superclass, whatever its access. */
	private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			try {
				Method method = current.getDeclaredMethod(name, parameterTypes);
				if (!Modifier.isAbstract(method.getModifiers())) {
					return method;
				}
			} catch (NoSuchMethodException ex) {
				// look in the superclass
			}
		}
		return null;
	}

	private static void need(List<String> args, int count, String usage) {
		if (args.size() < count) {
			throw new HostError("usage: " + usage);
		}
	}

	/** name=value arguments as a map; a bare word is an error. */
	private static Map<String, String> options(List<String> args) {
		Map<String, String> options = new LinkedHashMap<>();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			if (equals <= 0) {
				throw new HostError("expected name=value, got " + arg + " (quote values with spaces: name=\"a b\")");
			}
			options.put(arg.substring(0, equals), arg.substring(equals + 1));
		}
		return options;
	}

	private static String capitalize(String name) {
		return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/** The text without trailing spaces on its lines and without runs of blank lines. */
	private static String tidy(String text) {
		StringBuilder tidy = new StringBuilder();
		boolean blank = false;
		for (String line : text.split("\r?\n")) {
			String stripped = line.stripTrailing();
			if (stripped.isBlank()) {
				blank = tidy.length() > 0;
				continue;
			}
			if (blank) {
				tidy.append('\n');
				blank = false;
			}
			if (tidy.length() > 0) {
				tidy.append('\n');
			}
			tidy.append(stripped);
		}
		return tidy.toString();
	}

	/** "exception: " with the exception, where it came from, and its causes. */
	static String describe(Throwable thrown) {
		Throwable ex = thrown instanceof InvocationTargetException && thrown.getCause() != null ? thrown.getCause() : thrown;
		StringBuilder text = new StringBuilder("exception: ").append(ex);
		appendPlace(text, ex);
		for (Throwable cause = ex.getCause(); cause != null && cause != ex; cause = cause.getCause()) {
			text.append("\n  caused by: ").append(cause);
			appendPlace(text, cause);
			if (cause.getCause() == cause) {
				break;
			}
		}
		return text.toString();
	}

	/** Where the exception was thrown, and the plug-in's frame nearest to that if it is another. */
	private static void appendPlace(StringBuilder text, Throwable ex) {
		StackTraceElement[] trace = ex.getStackTrace();
		if (trace.length > 0) {
			text.append("\n  at ").append(trace[0]);
		}
		for (int i = 1; i < trace.length; i++) {
			if (trace[0].getClassName().startsWith("com.bravelix.")) {
				break;
			}
			if (trace[i].getClassName().startsWith("com.bravelix.")) {
				text.append("\n  from ").append(trace[i]);
				break;
			}
		}
	}

	/**
	 * Splits a command line on spaces; "double quotes" group words (also in name="a b"), \" is a
	 * quote inside them. body= takes the rest of the line as it is, \n meaning a new line.
	 */
	static List<String> tokenize(String line) {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		int length = line.length();
		while (i < length) {
			while (i < length && Character.isWhitespace(line.charAt(i))) {
				i++;
			}
			if (i >= length) {
				break;
			}
			if (line.startsWith("body=", i)) {
				tokens.add("body=" + NEWLINE_ESCAPE.matcher(line.substring(i + 5)).replaceAll(Matcher.quoteReplacement("\n")));
				break;
			}
			StringBuilder token = new StringBuilder();
			boolean quoted = false;
			while (i < length && (quoted || !Character.isWhitespace(line.charAt(i)))) {
				char c = line.charAt(i);
				if (c == '"') {
					quoted = !quoted;
				} else if (c == '\\' && quoted && i + 1 < length && line.charAt(i + 1) == '"') {
					token.append('"');
					i++;
				} else {
					token.append(c);
				}
				i++;
			}
			tokens.add(token.toString());
		}
		return tokens;
	}
}
