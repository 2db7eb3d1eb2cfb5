/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.util;

/**
 * A template of components.
 */
public interface Template {
}
