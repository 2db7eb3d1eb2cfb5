/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.mesg;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the interfaces that hold message codes.
 */
public interface MessageConst {
	/**
	 * Keeps the registered bundles; Messages reads them back by a code's base.
	 */
	class Aide {
		static final List<String> names = new ArrayList<>();
		static final List<ClassLoader> loaders = new ArrayList<>();

		/**
		 * Registers the bundle named filename, read later through klass's loader, and returns
		 * its base: (index + 1) << 16, so base + 0x0000..0xFFFF never meets another bundle.
		 */
		public static int register(Class<?> klass, String filename) {
			synchronized (names) {
				names.add(filename);
				loaders.add(klass.getClassLoader());
				return names.size() << 16;
			}
		}
	}
}
