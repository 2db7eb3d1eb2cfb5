/*
 * Reacts to paging from both sides, since the composer registers one instance on the paginal
 * component's "onPaging" event and on the pageable tree model. An "internalModelEvent" comes from
 * the model and moves the paginal; any other paging event moves the model's active page. Either
 * way, the whole tree is then written with the composer's mapper and pushed under its view model
 * property name.
 */
package org.zkoss.clientbind;

import org.zkoss.json.JavaScriptValue;
import org.zkoss.zk.au.out.AuInvoke;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.TreeModel;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.PagingListener;
import org.zkoss.zul.ext.Pageable;
import org.zkoss.zul.ext.Paginal;

/**
 * Keeps the page and page size of a tree model and its paginal in step, and pushes the tree to the
 * client view model on each page change.
 */
class TreeModelPagingListener implements PagingListener {
	private ClientBindComposer composer;
	private TreeModel treeModel;
	private String expr;
	private Paginal paginal;

	TreeModelPagingListener(ClientBindComposer composer, TreeModel treeModel, String expr, Paginal paginal) {
		this.composer = composer;
		this.treeModel = treeModel;
		this.expr = expr;
		this.paginal = paginal;
	}

	@Override
	public void onEvent(Event event) throws Exception {
		// While the view carries "$DISABLE_CLIENT_UPDATE$", nothing is synchronised or pushed.
		if (composer.view.hasAttribute("$DISABLE_CLIENT_UPDATE$") || !(event instanceof PagingEvent)) {
			return;
		}
		PagingEvent pagingEvent = (PagingEvent) event;
		int pgsz = pagingEvent.getPageable().getPageSize();
		int actpg = pagingEvent.getActivePage();
		if ("internalModelEvent".equals(pagingEvent.getName())) {
			// Only a positive size and a non-negative page are copied, so an event that leaves
			// either unset keeps the paginal's value.
			if (pgsz > 0) {
				paginal.setPageSize(pgsz);
			}
			if (actpg >= 0) {
				paginal.setActivePage(actpg);
			}
		} else if (treeModel instanceof Pageable) {
			((Pageable) treeModel).setActivePage(actpg);
		}
		// Strips the view model's id from the bound expression: with $VM_ID$ "vm" and expr
		// "vm.tree", prop is "tree" and the push is {tree: ...}.
		String vmExprPrefix = composer.view.getAttribute("$VM_ID$") + ".";
		String prop = expr.startsWith(vmExprPrefix) ? expr.substring(vmExprPrefix.length()) : expr;
		JavaScriptValue updatedTreeModel = new JavaScriptValue("{" + prop + ":" + composer.writeValueAsString(treeModel) + "}");
		Clients.response(prop + "$tree", new AuInvoke(composer.view, "update@vm", prop, updatedTreeModel));
	}
}
