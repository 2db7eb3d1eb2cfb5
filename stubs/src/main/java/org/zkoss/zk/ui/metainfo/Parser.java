/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.metainfo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import org.zkoss.zk.ui.WebApp;

/**
 * Reads a page file (XML): the children of its root element become the page's nodes.
 */
public class Parser {
	public Parser(WebApp wapp, Object locator) {
	}

	public PageDefinition parse(URL url, String path) throws Exception {
		if (url == null)
			throw new FileNotFoundException(path);
		PageDefinition pgdef = new PageDefinition();
		try (InputStream in = url.openStream()) {
			appendChildren(pgdef, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		}
		return pgdef;
	}

	private static void appendChildren(NodeInfo parent, Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				NodeInfo child = new NodeInfo(node.getNodeName());
				NamedNodeMap attrs = node.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++)
					child.getAttributes().put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				appendChildren(child, (Element) node);
				parent.appendChild(child);
			}
		}
	}
}
