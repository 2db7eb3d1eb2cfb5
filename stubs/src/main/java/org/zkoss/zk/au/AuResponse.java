/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.au;

/**
 * A response to the client: a command and its data.
 */
public class AuResponse {
	private final String _cmd;
	private final Object[] _data;

	public AuResponse(String cmd, Object[] data) {
		_cmd = cmd;
		_data = data;
	}

	public String getCommand() {
		return _cmd;
	}

	public Object[] getRawData() {
		return _data;
	}
}
