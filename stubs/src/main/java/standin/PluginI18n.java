// Stand-in for Confluence: no part of the plug-in. Confluence's i18n: the texts of the plug-ins'
// i18n resources, in English. A key without a text is its own text, as in Confluence.
package standin;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.user.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class PluginI18n implements I18NBeanFactory, I18NBean, LocaleManager {

	private final Properties texts = new Properties();

	/** Adds the texts of an i18n resource (location without ".properties") of a plug-in. */
	public void addResource(ClassLoader loader, String location) {
		try (InputStream in = loader.getResourceAsStream(location + ".properties")) {
			if (in != null) {
				texts.load(in);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	@Override
	public I18NBean getI18NBean(Locale locale) {
		return this;
	}

	@Override
	public Locale getLocale(User user) {
		return Locale.ENGLISH;
	}

	@Override
	public ResourceBundle getResourceBundle() {
		return new ResourceBundle() {
			@Override
			protected Object handleGetObject(String key) {
				return texts.getProperty(key);
			}

			@Override
			public Enumeration<String> getKeys() {
				return Collections.enumeration(texts.stringPropertyNames());
			}
		};
	}

	@Override
	public String getText(String key, Object[] args) {
		if (key == null) {
			return null;
		}
		String text = texts.getProperty(key, key);
		return args == null || args.length == 0 ? text : new MessageFormat(text, Locale.ENGLISH).format(args);
	}
}
