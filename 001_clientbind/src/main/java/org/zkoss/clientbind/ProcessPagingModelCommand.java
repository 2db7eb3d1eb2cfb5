package org.zkoss.clientbind;

import java.util.Iterator;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.PageableModel;
import org.zkoss.zul.Paging;
import org.zkoss.zul.event.PagingListener;

/**
 * The process of activePage and pageSize of Paging so that it can keep paging in sync.<br/>
 * Client: front-end<br/>
 * Server: back-end<br/>
 */
public class ProcessPagingModelCommand {
	private ClientBindComposer composer;
	private Component view;

	private ProcessPagingModelCommand(ClientBindComposer composer) {
		this.composer = composer;
		this.view = composer.view;
	}

	private boolean process(String command, Map<String, Object> data) {
		Map<String, Object> args = (Map<String, Object>) data.get("args");
		String modelUid = (String) args.get("model");
		String type = (String) args.get("type");
		Integer activePage = (Integer) args.get("activePage");
		Integer pageSize = (Integer) args.get("pageSize");
		Object cachedModel = composer.getCachedBeanById(modelUid);

		PageableModel model = null;
		if (cachedModel instanceof PageableModel) {
			model = (PageableModel) cachedModel;
		} else if ("list".equals(type)) {
			model = (PageableModel) composer.modelToListModel.get(cachedModel);
		} else if ("tree".equals(type)) {
			model = (PageableModel) composer.modelToTreeModel.get(cachedModel);
		}
		Paging paginal = (Paging) view.getDesktop().getComponentByUuidIfAny((String) args.get("paginal"));
		if (model != null && paginal != null) {
			if (activePage != null) {
				paginal.setActivePage(activePage);
			}
			if (pageSize != null) {
				paginal.setPageSize(pageSize);
			}

			Iterator<EventListener<? extends Event>> evtListeners = paginal.getEventListeners("onPaging").iterator();
			while (evtListeners.hasNext()) {
				EventListener<? extends Event> eventListener = evtListeners.next();
				if (eventListener instanceof ListModelPagingListener || eventListener instanceof TreeModelPagingListener) {
					model.removePagingEventListener((PagingListener) eventListener);
					model.addPagingEventListener((PagingListener) eventListener);

					//set these two attributes so that the model keeps the same pagination information as paging.
					model.setActivePage(paginal.getActivePage());
					model.setPageSize(paginal.getPageSize());

					return true;
				}
			}
		}

		return true;
	}

	/**
	 * If activePage and pageSize are specified, then set paging with these two info, or it will keep the same info of paging
	 */
	public static boolean processCommand(ClientBindComposer composer, String command, Map<String, Object> data) {
		return new ProcessPagingModelCommand(composer).process(command, data);
	}
}
