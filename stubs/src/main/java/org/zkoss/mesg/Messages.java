/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.mesg;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.zkoss.util.Locales;

/**
 * Looks up the labels of the bundles registered with MessageConst.Aide.
 */
public class Messages {
	/** Loaded bundles, keyed by bundle index and locale. */
	private static final Map<String, Properties> cache = new ConcurrentHashMap<>();

	/**
	 * Returns the label of code in the current locale, falling back key by key to the plain
	 * bundle; null if the code or its key is unknown.
	 */
	public static String get(int code) {
		final int index = (code >>> 16) - 1;
		final String name;
		final ClassLoader loader;
		synchronized (MessageConst.Aide.names) {
			if (index < 0 || index >= MessageConst.Aide.names.size())
				return null;
			name = MessageConst.Aide.names.get(index);
			loader = MessageConst.Aide.loaders.get(index);
		}
		final Locale locale = Locales.getCurrent();
		final Properties props = cache.computeIfAbsent(index + "_" + locale, k -> {
			final Properties plain = load(loader, name + ".properties", null);
			final String suffix = locale.toString();
			return suffix.isEmpty() ? plain : load(loader, name + "_" + suffix + ".properties", plain);
		});
		return props.getProperty(Integer.toHexString(code & 0xFFFF));
	}

	/** Reads one file as UTF-8; a missing file gives only the defaults. */
	private static Properties load(ClassLoader loader, String file, Properties defaults) {
		final Properties props = new Properties(defaults);
		try (InputStream in = loader.getResourceAsStream(file)) {
			if (in != null)
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return props;
	}
}
