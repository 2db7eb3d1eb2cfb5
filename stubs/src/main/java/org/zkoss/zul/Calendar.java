/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import org.zkoss.zk.ui.AbstractComponent;

/**
 * A calendar to pick a date from.
 */
public class Calendar extends AbstractComponent {
}
