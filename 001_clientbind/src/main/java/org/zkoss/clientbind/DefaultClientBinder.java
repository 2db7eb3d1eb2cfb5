/*
 * Client binder whose no-argument constructor passes a null qname and qscope to its parent.
 */
package org.zkoss.clientbind;

/**
 * Default client binder.
 */
public class DefaultClientBinder extends ClientBinderImpl {
	public DefaultClientBinder() {
		this(null, null);
	}

	public DefaultClientBinder(String qname, String qscope) {
		super(qname, qscope);
	}
}
