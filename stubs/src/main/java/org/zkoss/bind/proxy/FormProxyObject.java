/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.proxy;

/**
 * A form proxy: it records changes for its origin bean.
 */
public interface FormProxyObject {
	Object getOriginObject();
}
