/*
 * Renders a page at a client-supplied URI as template content and sends the markup back to the
 * client. The URI's query string becomes the template parameters. The page is parsed into a
 * definition, initialised on a throwaway page, and its root nodes are moved into a template set on
 * a placeholder component attached to the view's page. After the composer traverses the
 * placeholder's bindings, the placeholder is redrawn and the output is sent as the given client
 * command. The placeholder and throwaway page are always torn down afterwards.
 */
package org.zkoss.clientbind;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zkoss.json.JavaScriptValue;
import org.zkoss.lang.SystemException;
import org.zkoss.util.Maps;
import org.zkoss.xel.VariableResolver;
import org.zkoss.zk.fn.ZkFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.impl.VolatilePage;
import org.zkoss.zk.ui.metainfo.NodeInfo;
import org.zkoss.zk.ui.metainfo.PageDefinition;
import org.zkoss.zk.ui.metainfo.PageDefinitions;
import org.zkoss.zk.ui.metainfo.Parser;
import org.zkoss.zk.ui.metainfo.TemplateInfo;
import org.zkoss.zk.ui.sys.ComponentCtrl;
import org.zkoss.zk.ui.sys.PageCtrl;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.Composer;
import org.zkoss.zk.ui.util.Template;
import org.zkoss.zk.ui.util.TemplateCtrl;
import org.zkoss.zul.NoDOM;

public class CreateTemplateCommand {
	private ClientBindComposer composer;
	private Component view;

	private CreateTemplateCommand(ClientBindComposer composer) {
		this.composer = composer;
		this.view = composer.view;
	}

	private boolean process(String command, Map<String, Object> data) {
		Map<String, Object> args = (Map<String, Object>) data.get("args");
		String uri = (String) args.get("uri");
		// A query string is split off, so "item.zul?id=3&mode=a" loads "item.zul" with parameters
		// {id=3, mode=a}.
		int queryStart = uri.indexOf('?');
		String queryString = null;
		if (queryStart >= 0) {
			queryString = uri.substring(queryStart + 1);
			uri = uri.substring(0, queryStart);
		}
		Map<String, String> map = Maps.parse(null, queryString, '&', '=', false);
		final Execution exec = Executions.getCurrent();
		final WebApp wapp = exec.getDesktop().getWebApp();
		// The path, without the query, is made absolute before it locates and loads the page.
		uri = ZkFns.toAbsoluteURI(uri, false);
		PageDefinition pageDefinition = null;
		try {
			pageDefinition = new Parser(wapp, PageDefinitions.getLocator(wapp, uri)).parse(wapp.getResource(uri), uri);
		} catch (Exception e) {
			throw SystemException.Aide.wrap(e);
		}
		Page fakePage = new VolatilePage(pageDefinition);
		((PageCtrl) fakePage).preInit();
		pageDefinition.preInit(fakePage);

		NoDOM dummy = new NoDOM();
		try {
			pageDefinition.init(fakePage, false);
			TemplateInfo templateInfo = new TemplateInfo(null, "", null, map, null);
			List<NodeInfo> children = pageDefinition.getChildren();
			// Iterates over a copy so appending cannot disturb the list being walked.
			for (NodeInfo nodeInfo : new ArrayList<>(children)) {
				templateInfo.appendChild(nodeInfo);
			}
			Template template = new TemplateImpl(templateInfo);
			dummy.setTemplate("", template);
			dummy.setPage(view.getPage());
			composer.traverseComponentBindings(dummy);
			StringWriter out = new StringWriter(8192);
			try {
				((ComponentCtrl) dummy).redraw(out);
			} catch (IOException e) {
				// A failed redraw is only logged; the command is still sent with whatever output
				// was written.
				ClientBindComposer.log.error("", e);
			}
			Clients.sendClientCommand(view, command, new JavaScriptValue(out.toString()));
		} finally {
			// Runs even if traversal or rendering throws, detaching the placeholder and destroying
			// the throwaway page.
			dummy.setPage(null);
			((PageCtrl) fakePage).destroy();
		}
		return true;
	}

	public static boolean processCommand(ClientBindComposer composer, String command, Map<String, Object> data) {
		return new CreateTemplateCommand(composer).process(command, data);
	}

	/**
	 * Supplies only the template metadata; its other members return null.
	 */
	private static class TemplateImpl implements Template, TemplateCtrl, Serializable {
		private final TemplateInfo _tempInfo;

		private TemplateImpl(TemplateInfo tempInfo) {
			this._tempInfo = tempInfo;
		}

		public Component[] create(Component parent, Component insertBefore, VariableResolver resolver, Composer composer) {
			return null;
		}

		public Map<String, Object> getParameters() {
			return null;
		}

		public String getSrc() {
			return null;
		}

		@Override
		public TemplateInfo getMeta() {
			return _tempInfo;
		}
	}
}
