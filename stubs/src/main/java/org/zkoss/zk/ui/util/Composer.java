/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.util;

import org.zkoss.zk.ui.Component;

/**
 * Applied to a component after its tree is composed.
 */
public interface Composer<T extends Component> {
	void doAfterCompose(T comp) throws Exception;
}
