/*
 * Pushes one page of a list model to the client view model whenever a paging event arrives. It
 * works out the active page's index range and copies those elements, and their selected subset,
 * out of the model. It serializes them through the composer and sends them as update@vm
 * invocations on the composer's view, under the property named by the binding expression. Equality
 * and hash code use all four constructor values, and the hash code also keys the responses, so
 * equal listeners send under the same keys.
 */
package org.zkoss.clientbind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.zkoss.json.JavaScriptValue;
import org.zkoss.lang.Strings;
import org.zkoss.zk.au.out.AuInvoke;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.PagingListener;
import org.zkoss.zul.ext.Pageable;
import org.zkoss.zul.ext.Paginal;
import org.zkoss.zul.ext.Selectable;
import org.zkoss.zul.impl.GroupsListModel;

class ListModelPagingListener implements PagingListener {
	private ClientBindComposer composer;
	private ListModel listModel;
	private String expr;
	private Paginal paginal;

	ListModelPagingListener(ClientBindComposer composer, ListModel listModel, String expr, Paginal paginal) {
		this.composer = composer;
		this.listModel = listModel;
		this.expr = expr;
		this.paginal = paginal;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ListModelPagingListener that = (ListModelPagingListener) o;
		return Objects.equals(composer, that.composer) &&
					   Objects.equals(listModel, that.listModel) &&
					   Objects.equals(expr, that.expr) &&
					   Objects.equals(paginal, that.paginal);
	}

	@Override
	public int hashCode() {
		return Objects.hash(composer, listModel, expr, paginal);
	}

	@Override
	public void onEvent(Event event) throws Exception {
		// When "$DISABLE_CLIENT_UPDATE$" is present on the view, every event is ignored.
		if (composer.view.hasAttribute("$DISABLE_CLIENT_UPDATE$")) {
			return;
		}
		if (event instanceof PagingEvent) {
			PagingEvent pagingEvent = (PagingEvent) event;
			int pgsz = pagingEvent.getPageable().getPageSize(); // check internally changed page size
			int actpg = pagingEvent.getActivePage();
			// For internal model events, the page size and page are copied to the paginal. A size
			// of zero or less is ignored; a negative page keeps the paginal's page.
			if ("internalModelEvent".equals(pagingEvent.getName())) {
				if (pgsz > 0) {
					paginal.setPageSize(pgsz);
				}
				if (actpg >= 0) {
					paginal.setActivePage(actpg);
				} else {
					actpg = paginal.getActivePage();
				}
			} else {
				// handle the client-pagination, set the active-page to listmodel
				if (listModel instanceof Pageable) {
					((Pageable) listModel).setActivePage(actpg);
				}
			}
			// For example, page size 10, active page 2 and 25 elements give startIndex 20 and
			// endIndex min(30, 25) - 1 = 24, so elements 20 to 24 are sent. A page past the end
			// gives an endIndex below startIndex and empty collections.
			int startIndex = paginal.getPageSize() * actpg;

			int endIndex = Math.min(startIndex + paginal.getPageSize(), listModel.getSize()) - 1;
			boolean selectable = listModel instanceof Selectable;
			Object elements;
			Object selections;
			// Map models yield Map.Entry elements, which are sent as a key-to-value map; selection
			// is tested on the whole entry.
			if (listModel instanceof ListModelMap) {
				elements = new HashMap<>();
				selections = new HashMap<>();
				Map elementsMap = (HashMap) elements;
				Map selectionsMap = (HashMap) selections;

				for (int i = startIndex; i <= endIndex; i++) {
					Map.Entry entry = (Map.Entry) listModel.getElementAt(i);
					Object key = entry.getKey();
					Object value = entry.getValue();
					elementsMap.put(key, value);

					if (((ListModelMap) listModel).isSelected(entry)) {
						selectionsMap.put(key, value);
					}
				}
			} else {
				elements = new ArrayList<>();
				selections = new ArrayList<>();
				List elementsList = (ArrayList) elements;
				List selectionsList = (ArrayList) selections;

				for (int i = startIndex; i <= endIndex; i++) {
					Object element = listModel.getElementAt(i);
					elementsList.add(element);

					// Other models report selections only when they implement Selectable;
					// otherwise the selection list stays empty and no selection response is sent.
					if (selectable && ((Selectable) listModel).isSelected(element)) {
						selectionsList.add(element);
					}
				}
			}
			String groupInfoValueString = null;
			if (listModel instanceof GroupsListModel) {
				// save filtered group info to client vm
				groupInfoValueString = ClientBindComposer.getGroupsInfoValueStringFromModel((GroupsListModel) listModel, startIndex, endIndex, true);
			}
			// The view model id prefix is dropped so the client sees a path relative to its view
			// model; for example, "vm1.items" becomes "items".
			String vmExprPrefix = composer.view.getAttribute("$VM_ID$") + ".";
			String prop = expr;
			if (prop.startsWith(vmExprPrefix)) {
				prop = prop.substring(vmExprPrefix.length());
			}
			// listModel loaded already
			Executions.getCurrent().setAttribute("$IGNORE_FIRST_LIST_ID$", true);
			String result = composer.writeValueAsString(elements);
			if (!Strings.isEmpty(groupInfoValueString)) {
				// Group info is spliced in by replacing the first character of the serialized
				// elements with "{" followed by the group info string.
				result = "{" + groupInfoValueString + result.substring(1);
			}
			JavaScriptValue updatedListModel = new JavaScriptValue("{" + prop + ":" + result + "}");
			String resKey = String.valueOf(hashCode());
			// The suffixes "$lc" and "$sel" keep the element and selection updates under separate
			// keys, while both carry this listener's hash code.
			Clients.response(resKey + "$lc", new AuInvoke(composer.view, "update@vm", prop, updatedListModel));
			if (selectable) {
				String selectionStrValue = "{\"$sel$\":";
				// With select-all active, the "$SELECT_ALL$" marker is sent instead of a list of
				// the selected elements.
				if (((Selectable) listModel).getSelectionControl().isSelectAll()) {
					selectionStrValue += "['$SELECT_ALL$']}";
				} else {
					selectionStrValue += composer.writeValueAsString(selections) + "}";
				}
				JavaScriptValue updatedSelection = new JavaScriptValue(
						"{" + prop + ": " + selectionStrValue + "}");
				Clients.response(resKey + "$sel",
						new AuInvoke(composer.view, "update@vm", prop, updatedSelection));
			}
		}
	}

	public Object willClone(Component comp) {
		return null;
	}
}
