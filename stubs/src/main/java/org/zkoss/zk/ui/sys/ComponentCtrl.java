/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.sys;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import org.zkoss.zk.ui.metainfo.Annotation;

/**
 * What the host itself asks of a component.
 */
public interface ComponentCtrl {
	void redraw(Writer out) throws IOException;

	Collection<Annotation> getAnnotations(String propName);
}
