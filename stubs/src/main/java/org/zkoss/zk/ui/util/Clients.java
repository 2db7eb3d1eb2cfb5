/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.util;

import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;

/**
 * Sends responses to the client of the current execution.
 */
public class Clients {
	public static void response(String key, AuResponse response) {
		Executions.getCurrent().addAuResponse(key, response);
	}

	/** Answers the client's request named command, sent from comp, with data. */
	public static void sendClientCommand(Component comp, String command, Object data) {
		response(null, new AuResponse("clientCommand", new Object[]{comp.getUuid(), command, data}));
	}
}
