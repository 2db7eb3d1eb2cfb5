/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.sys;

/**
 * When a binding runs.
 */
public enum ConditionType {
}
