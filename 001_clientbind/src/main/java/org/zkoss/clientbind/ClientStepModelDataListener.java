/*
 * Listens to a list model and pushes its changes to the client as update@vm invocations on the
 * view. Content changes serialize every element through the composer and send the whole list under
 * the expression's property name. Selection changes send only the index of the first selected
 * element. Updates are skipped while the view carries the disable attribute.
 */
package org.zkoss.clientbind;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.zkoss.json.JavaScriptValue;
import org.zkoss.zk.au.out.AuInvoke;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;
import org.zkoss.zul.ext.Selectable;

class ClientStepModelDataListener implements ListDataListener {

	private String _expr;
	private Component _view;
	private ClientBindComposer _composer;

	ClientStepModelDataListener(ClientBindComposer composer, String expr) {
		_composer = composer;
		_view = composer.view;
		_expr = expr;
	}

	/**
	 * Equality and hash depend only on the expression, so two listeners for the same expression
	 * compare equal whatever their composer.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ClientStepModelDataListener that = (ClientStepModelDataListener) o;
		return Objects.equals(_expr, that._expr);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_expr);
	}

	@Override
	public void onChange(ListDataEvent event) {
		if (_composer.view.hasAttribute("$DISABLE_CLIENT_UPDATE$")) return;

		int type = event.getType();
		if (ListDataEvent.SELECTION_CHANGED != type) {
			try {
				// The view-model id prefix is stripped, so "vm.items" with a $VM_ID$ of "vm"
				// becomes "items"; other expressions are kept whole.
				String vmExprPrefix = _view.getAttribute("$VM_ID$") + ".";
				String expr = _expr;
				if (expr.startsWith(vmExprPrefix)) {
					expr = expr.substring(vmExprPrefix.length());
				}
				ListModel model = event.getModel();
				int size = model.getSize();
				List elements = new ArrayList();
				for (int i = 0; i < size; i++) {
					elements.add(model.getElementAt(i));
				}
				Executions.getCurrent().setAttribute("$IGNORE_FIRST_LIST_ID$", true);
				JavaScriptValue updatedListModel = new JavaScriptValue("{" +
					expr + ":" + _composer.writeValueAsString(elements) + "}"
				);
				// The response key combines property name and event type, so content and selection
				// updates for one list carry different keys.
				Clients.response(expr + "$" + type, new AuInvoke(_view, "update@vm", new Object[]{
					expr, updatedListModel
				}));
			} catch (JsonProcessingException e) {
				throw UiException.Aide.wrap(e);
			}
		} else {
			String vmExprPrefix = _view.getAttribute("$VM_ID$") + ".";
			String expr = _expr;
			if (expr.startsWith(vmExprPrefix)) {
				expr = expr.substring(vmExprPrefix.length());
			}
			ListModel model = event.getModel();
			// The model must implement Selectable here, or a ClassCastException is thrown.
			Set selection = ((Selectable) model).getSelection();
			// Stays -1 when nothing is selected or the first selected element is not found by
			// equals; with model [a, b, c] and selection {b} the client receives {items:
			// {"$sel$":[1]}}.
			int activeIndex = -1;
			if (selection.size() > 0) {
				Object selected = selection.iterator().next();
				for (int i = 0; i < model.getSize(); i++) {
					if (model.getElementAt(i).equals(selected)) {
						activeIndex = i;
						break;
					}
				}
			}
			JavaScriptValue updatedListModel = new JavaScriptValue("{" +
				expr + ": {\"$sel$\":[" + activeIndex + "]}}"
			);
			Clients.response(expr + "$" + type, new AuInvoke(_view, "update@vm", new Object[]{
				expr, updatedListModel
			}));
		}
	}
}
