/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.ext;

/**
 * A component that pages something: the page, its size and the number of items.
 */
public interface Paginal extends Pageable {
	void setTotalSize(int size);
}
