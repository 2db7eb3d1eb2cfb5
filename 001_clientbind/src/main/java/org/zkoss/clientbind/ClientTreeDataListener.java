/*
 * Listens to a tree model and, on every change, serializes the whole model through the composer.
 * It sends the result to the view as an update@vm invocation keyed by property name and event
 * type. It also keeps the bound Tree in step with the model's multiple-selection flag and paging
 * total, and refreshes its composer reference when the component is activated.
 */
package org.zkoss.clientbind;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.Serializable;

import org.zkoss.json.JavaScriptValue;
import org.zkoss.zk.au.out.AuInvoke;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Components;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.ComponentActivationListener;
import org.zkoss.zul.PageableModel;
import org.zkoss.zul.Tree;
import org.zkoss.zul.event.TreeDataEvent;
import org.zkoss.zul.event.TreeDataListener;
import org.zkoss.zul.ext.Paginal;
import org.zkoss.zul.ext.TreeSelectableModel;

class ClientTreeDataListener implements TreeDataListener, Serializable, ComponentActivationListener {

	private ClientBindComposer _composer;
	private String _expr;
	private Component _component;
	private Component _view;

	ClientTreeDataListener(ClientBindComposer composer, Component comp, String expr) {
		_composer = composer;
		_view = composer.view;
		_component = comp;
		_expr = expr;
	}


	@Override
	public void onChange(TreeDataEvent event) {
		if (_view.hasAttribute("$DISABLE_CLIENT_UPDATE$")) return;

		String vmExprPrefix = _view.getAttribute("$VM_ID$") + ".";
		String prop = _expr;
		if (prop.startsWith(vmExprPrefix)) {
			prop = prop.substring(vmExprPrefix.length());
		}
		// For a getter call the prefix and arguments are removed and the first letter lowered, so
		// "getItems()" gives "items" and "isOpen()" gives "open"; a call with neither prefix only
		// has its first letter lowered.
		if (prop.contains("(")) { //turn a getter call into its property name
			if (prop.startsWith("get")) {
				int end = prop.indexOf("(");
				prop = prop.substring(3, end);
			} else if (prop.startsWith("is")) {
				int end = prop.indexOf("(");
				prop = prop.substring(2, end);
			}
			prop = String.valueOf(prop.charAt(0)).toLowerCase() + prop.substring(1);
		}

		JavaScriptValue updatedTreeModel = null;
		try {
			updatedTreeModel = new JavaScriptValue("{" +
				prop + ":" + _composer.writeValueAsString(event.getModel()) + "}"
			);
		} catch (JsonProcessingException e) {
			throw UiException.Aide.wrap(e);
		}
		int type = event.getType();
		Clients.response(prop + "$" + type, new AuInvoke(_view, "update@vm", new Object[]{
			prop, updatedTreeModel
		}));

		switch (type) {
			case TreeDataEvent.MULTIPLE_CHANGED:
				if (_component instanceof Tree) {
					((Tree) _component).setMultiple(((TreeSelectableModel) event.getModel()).isMultiple());
				}
				break;
			// For interval additions and event types 2 and 5 the paging total is copied from the
			// model, which must then be a PageableModel.
			case TreeDataEvent.INTERVAL_ADDED:
			case 2:
			case 5:
				if (_component instanceof Tree) {
					Paginal paginal = ((Tree) _component).getPaginal();
					if (paginal != null) {
						paginal.setTotalSize(((PageableModel) event.getModel()).getTotalSize());
					}
				}
				break;
		}
	}

	@Override
	public void didActivate(Component comp) {
		// The composer is looked up again from the activated component, replacing the stored
		// reference.
		_composer = (ClientBindComposer) Components.getComposer(comp);
	}

	@Override
	public void willPassivate(Component comp) {
	}
}
