/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.impl;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Binder;
import org.zkoss.bind.sys.BinderCtrl;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * Bind context helpers.
 */
public class BindContextUtil {
	public static BindContext newBindContext(Binder binder, Object binding, boolean save, String command,
			Component comp, Event event) {
		// This stub keeps only the binder and component and drops the binding, save flag, command
		// and event, which ZK's context keeps.
		return new BindContextImpl(binder, comp);
	}

	private static final class BindContextImpl implements BindContext {
		private final Binder _binder;
		private final Component _comp;
		private final Map<String, Object> _attrs = new HashMap<>();

		private BindContextImpl(Binder binder, Component comp) {
			_binder = binder;
			_comp = comp;
		}

		public Binder getBinder() {
			return _binder;
		}

		public Component getComponent() {
			return _comp;
		}

		public Object getAttribute(String key) {
			return _attrs.get(key);
		}

		public Object setAttribute(String key, Object value) {
			return _attrs.put(key, value);
		}

		public Object getConverterArg(String key) {
			Map<?, ?> args = (Map<?, ?>) _attrs.get(BinderCtrl.CONVERTER_ARGS);
			return args != null ? args.get(key) : null;
		}
	}
}
