/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.impl;

import org.zkoss.xel.VariableResolver;
import org.zkoss.xel.XelContext;

/**
 * The context a binding expression is evaluated in.
 */
public class SimpleBindXelContext implements XelContext {
	private VariableResolver _resolver;

	public SimpleBindXelContext(VariableResolver resolver) {
		_resolver = resolver;
	}

	public VariableResolver getVariableResolver() {
		return _resolver;
	}

	public void setVariableResolver(VariableResolver resolver) {
		_resolver = resolver;
	}
}
