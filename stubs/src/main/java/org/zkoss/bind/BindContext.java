/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind;

import org.zkoss.zk.ui.Component;

/**
 * What a binding works with: its binder, its component and attributes, such as the converter
 * arguments under BinderCtrl.CONVERTER_ARGS.
 */
public interface BindContext {
	Binder getBinder();

	Component getComponent();

	Object getAttribute(String key);

	Object setAttribute(String key, Object value);

	Object getConverterArg(String key);
}
