/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import org.zkoss.zk.ui.AbstractComponent;

/**
 * An input of a time.
 */
public class Timebox extends AbstractComponent {
}
