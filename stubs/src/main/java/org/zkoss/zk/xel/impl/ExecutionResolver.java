/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.xel.impl;

import org.zkoss.xel.VariableResolver;
import org.zkoss.xel.XelContext;
import org.zkoss.xel.XelException;
import org.zkoss.zk.ui.Execution;

/**
 * Resolves a name from the execution's attributes, then from the parent resolver.
 */
public class ExecutionResolver implements VariableResolver {
	private final Execution _exec;
	private final VariableResolver _parent;

	public ExecutionResolver(Execution exec, VariableResolver parent) {
		_exec = exec;
		_parent = parent;
	}

	public Object resolveVariable(String name) throws XelException {
		return resolveVariable(null, null, name);
	}

	public Object resolveVariable(XelContext ctx, Object base, Object onm) {
		return resolveVariable0(this, ctx, base, onm);
	}

	/** Resolves a variable (base is null); a property of a base is not the resolver's to give. */
	protected Object resolveVariable0(Object self, XelContext ctx, Object base, Object onm) {
		if (base != null)
			return null;
		String name = String.valueOf(onm);
		Object value = _exec.getAttribute(name);
		return value != null || _parent == null ? value : _parent.resolveVariable(name);
	}
}
