/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

import org.zkoss.zk.ui.util.Composer;

/**
 * Component utilities.
 */
public class Components {
	/** The composer applied to the component or to its nearest ancestor, kept under "$composer". */
	public static Composer getComposer(Component comp) {
		for (Component c = comp; c != null; c = c.getParent()) {
			Object composer = c.getAttribute("$composer");
			if (composer instanceof Composer)
				return (Composer) composer;
		}
		return null;
	}
}
