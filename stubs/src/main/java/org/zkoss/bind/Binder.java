/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind;

import java.util.Map;

import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.zk.ui.Component;

/**
 * Binds a view to its view model.
 */
public interface Binder {
	void init(Component view, Object viewModel);

	Component getView();

	Object getViewModel();

	BindEvaluatorX getEvaluatorX();

	Converter getConverter(String name);

	Validator getValidator(String name);

	String getQueueName();

	String getQueueScope();

	/** Publishes a change of the base's property on the binder's queue. */
	void notifyChange(Object base, String attr);

	/** Runs the view model's command of that name with the arguments. */
	void sendCommand(String command, Map<String, Object> args);
}
