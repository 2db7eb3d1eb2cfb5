/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.util;

import org.zkoss.zk.ui.Component;

/**
 * Told when the component's session is activated or passivated.
 */
public interface ComponentActivationListener {
	void didActivate(Component comp);

	void willPassivate(Component comp);
}
