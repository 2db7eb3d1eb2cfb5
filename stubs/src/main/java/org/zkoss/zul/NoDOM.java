/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import org.zkoss.zk.ui.AbstractComponent;

/**
 * A component with no element of its own on the client.
 */
public class NoDOM extends AbstractComponent {
}
