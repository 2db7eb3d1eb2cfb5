/*
 * Evaluates a client-supplied EL expression on the server and returns the result, either as a
 * client command reply through processCommand or directly through resolveRemoteEL. During
 * evaluation the current execution is replaced by a ClientBindExecution. Its variable resolver
 * looks names up among the composer's cached beans before its parent, and the original execution
 * is restored afterwards. Inside an each/forEach loop, the loop variables sent by the client
 * become view attributes for the evaluation. Otherwise the expression runs against the component
 * with the sent uuid, or a DummyComponent carrying it.
 */
package org.zkoss.clientbind;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zkoss.json.JSONObject;
import org.zkoss.lang.Strings;
import org.zkoss.xel.VariableResolver;
import org.zkoss.xel.XelContext;
import org.zkoss.xel.XelException;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.WebApps;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.xel.impl.ExecutionResolver;

/**
 * Remote EL<br/>
 * Trigger: Render<br/>
 * Client: front-end<br/>
 * Server: back-end<br/>
 */
public class RemoteELCommand {
	private ClientBindComposer composer;
	private Component view;
	private RemoteELCommand(ClientBindComposer composer) {
		this.composer = composer;
		this.view = composer.view;
	}

	private boolean process(String command, Map<String, Object> data) {
		Map<String, Object> elData = (Map<String, Object>) data.get("args");
		String expression = (String) elData.get("el");
		// A missing "el" raises NullPointerException instead of sending a reply.
		if (expression != null) {
			Clients.sendClientCommand(view, command, resolveRemoteEL0(expression, elData));
		} else {
			throw new NullPointerException("Expression is null");
		}
		return true;
	}

	public static boolean processCommand(ClientBindComposer composer, String command, Map<String, Object> data) {
		return new RemoteELCommand(composer).process(command, data);
	}

	public static Object resolveRemoteEL(ClientBindComposer composer, String expression,
			Map<String, Object> data) {
		return new RemoteELCommand(composer).resolveRemoteEL0(expression, data);
	}

	private Object resolveRemoteEL0(String expression, Map<String, Object> elData) {
		Object result = null;
		if (expression != null) {
			// The composer checks the expression before the execution is swapped.
			ClientBindComposer.checkClientExpression(expression);
			String eachName = (String) elData.get("$eachName$");
			String forEachStatusName = (String) elData.get("$forEachStatusName$");
			Execution execution = Executions.getCurrent();
			// Requires a current execution, whose native request, response and desktop are reused
			// by the replacement.
			ExecutionsCtrl.setCurrent(new ClientBindExecution(composer, WebApps.getCurrent().getServletContext(),
					(HttpServletRequest) execution.getNativeRequest(), (HttpServletResponse) execution.getNativeResponse(), execution.getDesktop(), null));
			try {
				if (!Strings.isEmpty(eachName) && !Strings.isEmpty(forEachStatusName)) { // if $eachName$ and $forEachStatusName$ exist, it must be in each/forEach loop
					/*
					 * backup old attribute
					 * it's possible developers reassign the new binding attribute with the same name, so we should backup the old one.
					 */
					Object oldEach = view.getAttribute(eachName);
					// Both attributes are read before being overwritten, so the finally block can
					// restore a previous value or remove the attribute if there was none; an
					// attribute holding null counts as absent.
					Object oldForEachStatus = view.getAttribute(forEachStatusName);
					try {
						// The client's "$forEachStatus$" must contain "current", which is also
						// copied under "each". With eachName "item" and status name "s", both item
						// and s.each resolve to the current element.
						JSONObject forEachStatus = (JSONObject) elData.get("$forEachStatus$");
						JSONObject each = (JSONObject) forEachStatus.get("current");
						forEachStatus.put("each", each);
						view.setAttribute(eachName, each);
						view.setAttribute(forEachStatusName, forEachStatus);
						result = composer.evalExpression(view, expression);
					} finally {
						//restore
						if (oldEach != null) { view.setAttribute(eachName, oldEach); } else { view.removeAttribute(eachName); }
						if (oldForEachStatus != null) { view.setAttribute(forEachStatusName, oldForEachStatus); } else { view.removeAttribute(forEachStatusName); }
					}
				} else {
					// An unknown uuid still gets a DummyComponent carrying that uuid, so
					// evaluation always has a component.
					Component comp = view.getDesktop().getComponentByUuidIfAny((String) elData.get("uuid"));
					if (comp == null) {
						comp = new DummyComponent(view, (String) elData.get("uuid"));
					}
					result = composer.evalExpression(comp, expression);
				}
			} finally {
				// Restoring the saved execution in finally keeps the real execution current even
				// when evaluation throws.
				ExecutionsCtrl.setCurrent(execution);
			}
		}
		return result;
	}

	private static class ClientBindExecution extends ExecutionImpl {
		private final VariableResolver _resolver;

		private ClientBindExecution(ClientBindComposer composer, ServletContext ctx, HttpServletRequest request, HttpServletResponse response, Desktop desktop,
				Page creating) {
			super(ctx, request, response, desktop, creating);

			// super.getVariableResolver() fetches ExecutionImpl's resolver as the parent, since
			// the override would return the still-unset _resolver.
			_resolver = new ClientBindVariableResolver(this, composer, super.getVariableResolver());
		}

		@Override
		public VariableResolver getVariableResolver() {
			return _resolver;
		}

	}

	private static class ClientBindVariableResolver extends ExecutionResolver {
		private ClientBindComposer _composer;
		private VariableResolver _parent;

		private ClientBindVariableResolver(ClientBindExecution exec, ClientBindComposer composer, VariableResolver parent) {
			super(exec, parent);
			this._composer = composer;
			this._parent = parent;
		}

		@Override
		public Object resolveVariable(String name) throws XelException {
			// Cached beans win over any variable of the same name, and only unmatched names reach
			// the parent. The other two overloads apply the same precedence to
			// String.valueOf(onm), so a null name is looked up as "null".
			Object cachedBeanById = _composer.getCachedBeanById(name);
			if (cachedBeanById != null) {
				return cachedBeanById;
			}
			return _parent.resolveVariable(name);
		}

		@Override
		public Object resolveVariable(XelContext ctx, Object base, Object onm) {
			Object cachedBeanById = _composer.getCachedBeanById(String.valueOf(onm));
			if (cachedBeanById != null) {
				return cachedBeanById;
			}
			return super.resolveVariable(ctx, base, onm);
		}

		@Override
		protected Object resolveVariable0(Object self, XelContext ctx, Object base, Object onm) {
			Object cachedBeanById = _composer.getCachedBeanById(String.valueOf(onm));
			if (cachedBeanById != null) {
				return cachedBeanById;
			}
			return super.resolveVariable0(self, ctx, base, onm);
		}
	}

}
