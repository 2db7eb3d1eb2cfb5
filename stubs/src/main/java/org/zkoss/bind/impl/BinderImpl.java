/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Binder;
import org.zkoss.bind.Converter;
import org.zkoss.bind.PropertyChangeEvent;
import org.zkoss.bind.Validator;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.bind.converter.FormatedDateConverter;
import org.zkoss.bind.converter.FormattedTimeConverter;
import org.zkoss.bind.init.ViewModelAnnotationResolvers;
import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.bind.sys.BinderCtrl;
import org.zkoss.bind.sys.ValidationMessages;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.EventQueues;

/**
 * The binder: its view and view model, its queue, its named converters, its validation messages,
 * and the view model's commands.
 */
public class BinderImpl implements Binder, BinderCtrl {
	private final String _qname;
	private final String _qscope;
	private final BindEvaluatorX _evaluator = new BindEvaluatorXImpl(null, null);
	private final Map<String, Converter> _converters = new HashMap<>();
	private ValidationMessages _validationMessages = new ValidationMessagesImpl();
	private Component _view;
	private Object _viewModel;

	/** A null queue name or scope takes the default: "$bindQueue$" in the desktop scope. */
	public BinderImpl(String qname, String qscope) {
		_qname = qname != null ? qname : "$bindQueue$";
		_qscope = qscope != null ? qscope : "desktop";
		// Only these two converter names resolve in this stub, while ZK's binder also finds its
		// other built-in converters, such as formatedNumber, by name.
		_converters.put("formatedDate", new FormatedDateConverter());
		_converters.put("formattedTime", new FormattedTimeConverter());
	}

	public void init(Component view, Object viewModel) {
		_view = view;
		_viewModel = viewModel;
	}

	public Component getView() {
		return _view;
	}

	public Object getViewModel() {
		return _viewModel;
	}

	public BindEvaluatorX getEvaluatorX() {
		return _evaluator;
	}

	public Converter getConverter(String name) {
		return _converters.get(name);
	}

	/** The stand-in host names no validators. */
	public Validator getValidator(String name) {
		return null;
	}

	public String getQueueName() {
		return _qname;
	}

	public String getQueueScope() {
		return _qscope;
	}

	public ValidationMessages getValidationMessages() {
		return _validationMessages;
	}

	public void setValidationMessages(ValidationMessages messages) {
		_validationMessages = messages;
	}

	public void notifyChange(Object base, String attr) {
		EventQueues.lookup(_qname, _qscope, true).publish(new PropertyChangeEvent(_view, base, attr));
	}

	/** Runs the command with parameters from createParamCall, then notifies its NotifyChange properties. */
	public void sendCommand(String command, Map<String, Object> args) {
		// The command method runs at once, with nothing validated or saved first, unlike ZK's
		// command handling, which validates and saves the bindings before the call and loads them
		// after it.
		for (Method method : _viewModel.getClass().getMethods()) {
			Command cmd = ViewModelAnnotationResolvers.getAnnotation(method, Command.class);
			if (cmd != null && (cmd.value().length == 0 ? method.getName().equals(command)
					: Arrays.asList(cmd.value()).contains(command))) {
				ParamCall call = createParamCall(BindContextUtil.newBindContext(this, null, false, command, _view, null));
				call.setBindingArgs(args);
				call.call(_viewModel, method);
				NotifyChange notify = ViewModelAnnotationResolvers.getAnnotation(method, NotifyChange.class);
				for (String prop : notify != null ? notify.value() : new String[0])
					notifyChange(_viewModel, prop);
				return;
			}
		}
		throw new UiException("No command " + command + " in " + _viewModel);
	}

	protected ParamCall createParamCall(BindContext ctx) {
		return new ParamCall();
	}

	/** The messages, each kept with its component, attribute, key and value. */
	private static final class ValidationMessagesImpl implements ValidationMessages {
		private record Entry(Component comp, String attr, String key, String[] texts, Object value) {
		}

		private final List<Entry> _entries = new ArrayList<>();

		/** The entries of comp, attr and key; a null one matches any. */
		private Stream<Entry> select(Component comp, String attr, String key) {
			return new ArrayList<>(_entries).stream().filter(e -> (comp == null || e.comp == comp)
					&& (attr == null || attr.equals(e.attr)) && (key == null || key.equals(e.key)));
		}

		private static String[] texts(Stream<Entry> entries) {
			return entries.flatMap(e -> Arrays.stream(e.texts)).toArray(String[]::new);
		}

		private void remove(Component comp, String attr, String key) {
			select(comp, attr, key).forEach(_entries::remove);
		}

		public void clearMessages(Component comp, String attr) {
			remove(comp, attr, null);
		}

		public void clearMessages(Component comp) {
			remove(comp, null, null);
		}

		public void clearKeyMessages(Component comp, String key) {
			remove(comp, null, key);
		}

		public void clearKeyMessages(String key) {
			remove(null, null, key);
		}

		public void clearAllMessages() {
			_entries.clear();
		}

		public String[] getMessages(Component comp, String attr) {
			return texts(select(comp, attr, null));
		}

		public String[] getMessages(Component comp) {
			return texts(select(comp, null, null));
		}

		public String[] getMessages() {
			return texts(select(null, null, null));
		}

		public String[] getKeyMessages(Component comp, String key) {
			return texts(select(comp, null, key));
		}

		public String[] getKeyMessages(String key) {
			return texts(select(null, null, key));
		}

		public void setMessages(Component comp, String attr, String key, String[] messages) {
			setMessages(comp, attr, key, messages, null);
		}

		public void setMessages(Component comp, String attr, String key, String[] messages, Object value) {
			remove(comp, attr, null);
			addMessages(comp, attr, key, messages, value);
		}

		public void addMessages(Component comp, String attr, String key, String[] messages) {
			addMessages(comp, attr, key, messages, null);
		}

		public void addMessages(Component comp, String attr, String key, String[] messages, Object value) {
			_entries.add(new Entry(comp, attr, key, messages, value));
		}

		public Object getFieldValue(String key) {
			return getFieldValue(null, key);
		}

		public Object getFieldValue(Component comp, String key) {
			return select(comp, null, key).map(Entry::value).findFirst().orElse(null);
		}

		public Object[] getFieldValues(String key) {
			return getFieldValues(null, key);
		}

		public Object[] getFieldValues(Component comp, String key) {
			return select(comp, null, key).map(Entry::value).toArray();
		}

		public Component getAssociate(String key) {
			return select(null, null, key).map(Entry::comp).findFirst().orElse(null);
		}

		public Component[] getAssociates(String key) {
			return select(null, null, key).map(Entry::comp).toArray(Component[]::new);
		}
	}
}
