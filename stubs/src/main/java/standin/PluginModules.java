// Stand-in for Confluence: no part of the plug-in. Reads the plug-in's atlassian-plugin.xml and
// creates the modules it declares, with their components injected.
package standin;

import com.atlassian.bonnie.search.Extractor;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.spring.container.ContainerManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The modules of one plug-in. Components are injected into constructors by parameter type (the
 * constructor marked @Inject or @Autowired, else the only public one, else the widest one whose
 * parameters can all be had) and into setters whose parameter type is a component's. A type is
 * looked up among the plug-in's component imports (by key in the host's container), the
 * plug-in's own components, then the host's components.
 */
public class PluginModules {

	/** A Struts action: its class, its method (null for execute) and its views by result. */
	public static class ActionModule {
		public final String namespace;
		public final String name;
		public final String className;
		public final String method;
		public final Map<String, String> views = new LinkedHashMap<>();
		public final Map<String, String> viewTypes = new LinkedHashMap<>();

		ActionModule(String namespace, String name, String className, String method) {
			this.namespace = namespace;
			this.name = name;
			this.className = className;
			this.method = method;
		}
	}

	/** A servlet and the URL patterns it serves. */
	public static class ServletModule {
		public final String key;
		public final HttpServlet servlet;
		public final List<String> urlPatterns;

		ServletModule(String key, HttpServlet servlet, List<String> urlPatterns) {
			this.key = key;
			this.servlet = servlet;
			this.urlPatterns = urlPatterns;
		}
	}

	/** A condition of a web item, maybe inverted. */
	public static class WebCondition {
		public final Object condition;
		public final boolean invert;

		WebCondition(Object condition, boolean invert) {
			this.condition = condition;
			this.invert = invert;
		}
	}

	private static final Set<String> INJECT_ANNOTATIONS = Set.of("javax.inject.Inject", "jakarta.inject.Inject",
			"org.springframework.beans.factory.annotation.Autowired");

	private final ClassLoader loader;
	private final EventPublisher eventPublisher;

	private String pluginKey;
	private String pluginName;
	private final Map<String, String> componentImports = new LinkedHashMap<>();
	private final Map<String, String> componentClasses = new LinkedHashMap<>();
	private final Map<String, Object> components = new LinkedHashMap<>();
	private final Set<String> componentsInCreation = new HashSet<>();
	private final Map<String, ActionModule> actions = new LinkedHashMap<>();
	private final Map<String, Object> macros = new LinkedHashMap<>();
	private final List<Class<?>> restResources = new ArrayList<>();
	private final List<String> restPrefixes = new ArrayList<>();
	private final List<Object> listeners = new ArrayList<>();
	private final Map<String, String> jobs = new LinkedHashMap<>();
	private final List<Extractor> extractors = new ArrayList<>();
	private final Map<String, List<WebCondition>> webItems = new LinkedHashMap<>();
	private final List<ServletModule> servlets = new ArrayList<>();
	private final Map<String, Object> velocityContextItems = new LinkedHashMap<>();
	private final List<String> i18nResources = new ArrayList<>();
	private final List<String> problems = new ArrayList<>();

	/** Reads the descriptor from the loader and creates the modules; failures go to getProblems(). */
	public PluginModules(ClassLoader loader, EventPublisher eventPublisher) {
		this.loader = loader;
		this.eventPublisher = eventPublisher;
		Element root = readDescriptor();
		pluginKey = root.getAttribute("key");
		pluginName = root.getAttribute("name");
		List<Element> modules = children(root, null);
		for (Element module : modules) {
			if (module.getTagName().equals("component-import")) {
				componentImports.put(module.getAttribute("key"), module.getAttribute("interface"));
			} else if (module.getTagName().equals("component")) {
				componentClasses.put(module.getAttribute("key"), module.getAttribute("class"));
			}
		}
		for (String key : componentClasses.keySet()) {
			attempt("component " + key, () -> {
				Object component = component(key);
				if (hasEventListenerMethods(component.getClass())) {
					eventPublisher.register(component);
				}
			});
		}
		for (Element module : modules) {
			String key = module.getAttribute("key");
			switch (module.getTagName()) {
				case "resource":
					if ("i18n".equals(module.getAttribute("type"))) {
						i18nResources.add(module.getAttribute("location"));
					}
					break;
				case "struts":
				case "xwork":
					readActions(module);
					break;
				case "velocity-context-item":
					attempt("velocity-context-item " + key, () -> {
						Object item = create(loadClass(module.getAttribute("class")));
						velocityContextItems.put(module.getAttribute("context-key"), item);
						MacroUtils.putDefaultVelocityContextItem(module.getAttribute("context-key"), item);
					});
					break;
				case "xhtml-macro":
					attempt("xhtml-macro " + key, () -> macros.put(module.getAttribute("name"),
							create(loadClass(module.getAttribute("class")))));
					break;
				case "rest":
					attempt("rest " + key, () -> readRest(module));
					break;
				case "listener":
					attempt("listener " + key, () -> {
						Object listener = create(loadClass(module.getAttribute("class")));
						listeners.add(listener);
						eventPublisher.register(listener);
					});
					break;
				case "job-config":
					for (Element job : children(module, "job")) {
						jobs.put(key, job.getAttribute("key"));
					}
					break;
				case "extractor":
					attempt("extractor " + key, () -> extractors.add((Extractor) create(loadClass(module.getAttribute("class")))));
					break;
				case "web-item":
					attempt("web-item " + key, () -> readWebItem(module));
					break;
				case "servlet":
					// Only the keys of the jobs are recorded here. Confluence's job-config modules
					// also have their jobs scheduled by the host, which this stub does not do.
					attempt("servlet " + key, () -> {
						HttpServlet servlet = (HttpServlet) create(loadClass(module.getAttribute("class")));
						// The servlet's config carries only the module key as its name. The
						// init-param elements of a servlet module, which the plug-in framework
						// passes to the servlet's config, are not read here.
						MockServletConfig config = new MockServletConfig(key);
						servlet.init(config);
						List<String> patterns = new ArrayList<>();
						for (Element pattern : children(module, "url-pattern")) {
							patterns.add(pattern.getTextContent().trim());
						}
						servlets.add(new ServletModule(key, servlet, patterns));
					});
					break;
				default:
					break;
			}
		}
	}

	private interface Step {
		void run() throws Exception;
	}

	private void attempt(String module, Step step) {
		try {
			step.run();
		} catch (Exception | LinkageError ex) {
			Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
			problems.add(module + ": " + cause);
		}
	}

	private Element readDescriptor() {
		try (InputStream in = loader.getResourceAsStream("atlassian-plugin.xml")) {
			if (in == null) {
				throw new IllegalStateException("atlassian-plugin.xml is not in the plug-in");
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(in);
			return document.getDocumentElement();
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot read atlassian-plugin.xml: " + ex.getMessage(), ex);
		}
	}

	private static List<Element> children(Element parent, String tagName) {
		List<Element> result = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (tagName == null || ((Element) node).getTagName().equals(tagName))) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private void readActions(Element struts) {
		for (Element pack : children(struts, "package")) {
			for (Element action : children(pack, "action")) {
				String method = action.getAttribute("method");
				ActionModule module = new ActionModule(pack.getAttribute("namespace"), action.getAttribute("name"),
						action.getAttribute("class"), method.isEmpty() ? null : method);
				for (Element result : children(action, "result")) {
					String name = result.getAttribute("name").isEmpty() ? "success" : result.getAttribute("name");
					String type = result.getAttribute("type");
					module.views.put(name, result.getTextContent().trim());
					module.viewTypes.put(name, type.isEmpty() ? "velocity" : type);
				}
				// Actions are kept by name alone, and the first action of a name wins. Two actions
				// of one name in different packages or namespaces therefore collide here, while
				// Struts tells them apart by namespace.
				actions.putIfAbsent(module.name, module);
			}
		}
	}

	private void readRest(Element rest) throws IOException, ClassNotFoundException {
		restPrefixes.add("/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version"));
		for (Element pack : children(rest, "package")) {
			for (String className : classesInPackage(pack.getTextContent().trim())) {
				Class<?> type = loadClass(className);
				if (type.isAnnotationPresent(javax.ws.rs.Path.class) && !Modifier.isAbstract(type.getModifiers())) {
					restResources.add(type);
				}
			}
		}
	}

	private void readWebItem(Element item) throws Exception {
		List<WebCondition> conditions = new ArrayList<>();
		collectConditions(item, conditions);
		webItems.put(item.getAttribute("key"), conditions);
	}

	private void collectConditions(Element parent, List<WebCondition> conditions) throws Exception {
		for (Element child : children(parent, null)) {
			if (child.getTagName().equals("condition")) {
				Object condition = create(loadClass(child.getAttribute("class")));
				conditions.add(new WebCondition(condition, "true".equals(child.getAttribute("invert"))));
			} else if (child.getTagName().equals("conditions")) {
				collectConditions(child, conditions);
			}
		}
	}

	/** The names of the classes in the package and below it, in the plug-in's jars or folders. */
	private List<String> classesInPackage(String packageName) throws IOException {
		String path = packageName.replace('.', '/') + "/";
		Set<String> names = new LinkedHashSet<>();
		Set<String> places = new LinkedHashSet<>();
		for (URL url : Collections.list(loader.getResources(path))) {
			places.add(url.toString());
		}
		if (loader instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) loader).getURLs()) {
				places.add(url.toString().endsWith(".jar") ? "jar:" + url + "!/" + path : url + path);
			}
		}
		for (String place : places) {
			URL url = new URL(place);
			if (url.getProtocol().equals("jar")) {
				JarURLConnection connection = (JarURLConnection) url.openConnection();
				connection.setUseCaches(false);
				try (JarFile jar = connection.getJarFile()) {
					for (JarEntry entry : Collections.list(jar.entries())) {
						addClassName(names, entry.getName(), path);
					}
				} catch (IOException ex) {
					// not a readable jar: nothing of the package there
				}
			} else if (url.getProtocol().equals("file")) {
				Path folder;
				try {
					folder = Path.of(url.toURI());
				} catch (URISyntaxException ex) {
					continue;
				}
				if (Files.isDirectory(folder)) {
					try (Stream<Path> files = Files.walk(folder)) {
						files.forEach(file -> addClassName(names, path
								+ folder.relativize(file).toString().replace(File.separatorChar, '/'), path));
					}
				}
			}
		}
		return new ArrayList<>(names);
	}

	private static void addClassName(Set<String> names, String entry, String path) {
		if (entry.startsWith(path) && entry.endsWith(".class") && !entry.contains("$")) {
			names.add(entry.substring(0, entry.length() - ".class".length()).replace('/', '.'));
		}
	}

	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return Class.forName(className, true, loader);
	}

	// --- injection ---

	/** A new instance of the type, its components injected. */
	public Object create(Class<?> type) throws ReflectiveOperationException {
		Constructor<?> constructor = chooseConstructor(type);
		Class<?>[] parameterTypes = constructor.getParameterTypes();
		Object[] arguments = new Object[parameterTypes.length];
		for (int i = 0; i < parameterTypes.length; i++) {
			arguments[i] = resolve(parameterTypes[i]);
			if (arguments[i] == null) {
				throw new IllegalStateException("no component of type " + parameterTypes[i].getName()
						+ " for " + type.getName());
			}
		}
		Object instance = constructor.newInstance(arguments);
		injectSetters(instance);
		return instance;
	}

	private Constructor<?> chooseConstructor(Class<?> type) {
		Constructor<?>[] constructors = type.getConstructors();
		for (Constructor<?> constructor : constructors) {
			for (Annotation annotation : constructor.getAnnotations()) {
				if (INJECT_ANNOTATIONS.contains(annotation.annotationType().getName())) {
					return constructor;
				}
			}
		}
		if (constructors.length == 1) {
			return constructors[0];
		}
		if (constructors.length == 0) {
			throw new IllegalStateException(type.getName() + " has no public constructor");
		}
		List<Constructor<?>> widestFirst = new ArrayList<>(List.of(constructors));
		widestFirst.sort((a, b) -> b.getParameterCount() - a.getParameterCount());
		for (Constructor<?> constructor : widestFirst) {
			boolean resolvable = true;
			for (Class<?> parameterType : constructor.getParameterTypes()) {
				resolvable &= resolve(parameterType) != null;
			}
			if (resolvable) {
				return constructor;
			}
		}
		return widestFirst.get(widestFirst.size() - 1);
	}

	/** Calls each public setter whose parameter type is a component's with that component. */
	public void injectSetters(Object instance) throws ReflectiveOperationException {
		for (Method method : instance.getClass().getMethods()) {
			if (!method.getName().startsWith("set") || method.getName().length() == 3
					|| method.getParameterCount() != 1 || Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			if (type.isPrimitive() || type.isArray() || type.getName().startsWith("java.")
					|| type.getName().startsWith("javax.")) {
				continue;
			}
			Object component = resolve(type);
			if (component != null) {
				method.invoke(instance, component);
			}
		}
	}

	/** The component of the type, or null. */
	public Object resolve(Class<?> type) {
		for (Map.Entry<String, String> imported : componentImports.entrySet()) {
			try {
				if (type.isAssignableFrom(loadClass(imported.getValue()))) {
					Object component = ContainerManager.getComponent(imported.getKey());
					if (type.isInstance(component)) {
						return component;
					}
				}
			} catch (ClassNotFoundException | RuntimeException ex) {
				// the import is not to be had: look further
			}
		}
		for (Map.Entry<String, String> declared : componentClasses.entrySet()) {
			try {
				if (type.isAssignableFrom(loadClass(declared.getValue()))) {
					return component(declared.getKey());
				}
			} catch (ClassNotFoundException ex) {
				// reported when the component itself is created
			} catch (ReflectiveOperationException | RuntimeException ex) {
				return null;
			}
		}
		return ContainerManager.getComponentOfType(type);
	}

	/** The plug-in's own component of the key, created on first use. */
	public Object component(String key) throws ReflectiveOperationException {
		Object component = components.get(key);
		if (component != null) {
			return component;
		}
		String className = componentClasses.get(key);
		if (className == null) {
			return null;
		}
		if (!componentsInCreation.add(key)) {
			throw new IllegalStateException("component " + key + " needs itself");
		}
		try {
			component = create(loadClass(className));
			components.put(key, component);
			return component;
		} finally {
			componentsInCreation.remove(key);
		}
	}

	private static boolean hasEventListenerMethods(Class<?> type) {
		for (Method method : type.getMethods()) {
			if (method.isAnnotationPresent(com.atlassian.event.api.EventListener.class)) {
				return true;
			}
		}
		return false;
	}

	// --- what the host looks up ---

	public String getPluginKey() {
		return pluginKey;
	}

	public String getPluginName() {
		return pluginName;
	}

	public ClassLoader getLoader() {
		return loader;
	}

	public Map<String, Object> getComponents() {
		return components;
	}

	/** The action of the name; also found by its path (/namespace/name.action). */
	public ActionModule getAction(String name) {
		// The namespace part of the path is dropped, so /a/x.action and /b/x.action both find the
		// action named x. Struts, unlike this stub, matches the namespace too.
		String plain = name.substring(name.lastIndexOf('/') + 1);
		if (plain.endsWith(".action")) {
			plain = plain.substring(0, plain.length() - ".action".length());
		}
		return actions.get(plain);
	}

	public Map<String, ActionModule> getActions() {
		return actions;
	}

	public Object getMacro(String name) {
		return macros.get(name);
	}

	public Map<String, Object> getMacros() {
		return macros;
	}

	public List<Class<?>> getRestResources() {
		return restResources;
	}

	/** The start of the REST modules' paths: /rest/PATH/VERSION. */
	public List<String> getRestPrefixes() {
		return restPrefixes;
	}

	public List<Object> getListeners() {
		return listeners;
	}

	/** The job-config keys with the keys of their job components. */
	public Map<String, String> getJobs() {
		return jobs;
	}

	public List<Extractor> getExtractors() {
		return extractors;
	}

	public Map<String, List<WebCondition>> getWebItems() {
		return webItems;
	}

	public List<ServletModule> getServlets() {
		return servlets;
	}

	public Map<String, Object> getVelocityContextItems() {
		return velocityContextItems;
	}

	/** The locations of the i18n resources (each is location + ".properties" in the plug-in). */
	public List<String> getI18nResources() {
		return i18nResources;
	}

	/** The modules that could not be made, with the reason. */
	public List<String> getProblems() {
		return problems;
	}

	/** One line that counts the modules. */
	public String summary() {
		return "plug-in " + pluginKey + " (" + pluginName + "): " + components.size() + " components, "
				+ actions.size() + " actions, " + macros.size() + " macros, " + restResources.size()
				+ " REST resources, " + listeners.size() + " listeners, " + jobs.size() + " jobs, "
				+ extractors.size() + " extractors, " + webItems.size() + " web items, " + servlets.size()
				+ " servlets, " + velocityContextItems.size() + " velocity context items, "
				+ i18nResources.size() + " i18n resources";
	}
}
