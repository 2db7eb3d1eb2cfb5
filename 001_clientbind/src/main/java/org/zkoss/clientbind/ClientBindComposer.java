package org.zkoss.clientbind;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.bind.PropertyChangeEvent;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.impl.BindContextUtil;
import org.zkoss.bind.impl.BindEvaluatorXUtil;
import org.zkoss.bind.impl.PropertyImpl;
import org.zkoss.bind.init.ViewModelAnnotationResolvers;
import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.bind.sys.BinderCtrl;
import org.zkoss.clientbind.ui.util.BidirectionalMap;
import org.zkoss.clientbind.ui.util.ObjectMappers;
import org.zkoss.json.JSONValue;
import org.zkoss.json.JavaScriptValue;
import org.zkoss.lang.reflect.Fields;
import org.zkoss.xel.ExpressionX;
import org.zkoss.zel.impl.util.ReflectionUtil;
import org.zkoss.zk.au.out.AuInvoke;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.metainfo.Annotation;
import org.zkoss.zk.ui.sys.ComponentCtrl;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.Composer;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.PageableModel;
import org.zkoss.zul.Tree;
import org.zkoss.zul.TreeModel;
import org.zkoss.zul.event.PagingListener;
import org.zkoss.zul.ext.Paginal;
import org.zkoss.zul.impl.GroupsListModel;

/**
 * The composer that starts client binding on a view: it binds the view model, pushes it to the
 * client and serves the client's requests.
 */
public class ClientBindComposer implements Composer<Component> {
	static final Logger log = LoggerFactory.getLogger(ClientBindComposer.class);
	private static final String NAME = "(?!class(?![\\w$]))[A-Za-z_$][\\w$]*";
	private static final String LITERAL = "'(?:[^'\\\\]|\\\\.)*'|\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+(?:\\.\\d+)?";
	/** What the client may have evaluated: a literal, or a name with properties and indexes; no call, no "class". */
	private static final Pattern CLIENT_EXPRESSION = Pattern.compile("\\s*(?:" + LITERAL + "|" + NAME
			+ "(?:\\s*(?:\\.\\s*" + NAME + "|\\[\\s*(?!['\"]class['\"])(?:" + LITERAL + ")\\s*\\]))*)\\s*");

	Component view;
	/** A view model value (such as a plain list) to the model its component shows. */
	final Map<Object, ListModel> modelToListModel = new IdentityHashMap<>();
	final Map<Object, TreeModel> modelToTreeModel = new IdentityHashMap<>();

	private ClientBinder binder;
	private ClientBinderResolver evaluator;
	private ObjectMapper mapper;
	private final BidirectionalMap<String, Object> cachedBeans = new BidirectionalMap<>();
	private final Map<String, Object> cachedFormBeans = new HashMap<>();
	private int nextUid;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		view = comp;
		view.setAttribute("$composer", this);
		mapper = ObjectMappers.newClientObjectMapper(this);
		Object vm = view.getAttribute((String) view.getAttribute("$VM_ID$"));
		binder = new DefaultClientBinder();
		binder.init(view, vm);
		binder.setValidationMessages(new ValidationMessagesMonitor(this, binder.getValidationMessages()));
		evaluator = new ClientBinderResolver(view, binder.getEvaluatorX());
		binder.getEventQueue().subscribe(event -> {
			if (event instanceof PropertyChangeEvent) {
				PropertyChangeEvent change = (PropertyChangeEvent) event;
				pushProperty(change.getBase(), cachedBeans.getKey(change.getBase()), change.getProperty());
			}
		});
		traverseComponentBindings(view);
		pushProperty(vm, null, ".");
	}

	/**
	 * Serves one request of the client, {"cmd": name, "args": {...}}: the client binding commands
	 * go to their command classes, any other name runs the view model's command of that name.
	 */
	public boolean service(Map<String, Object> data) {
		String command = (String) data.get("cmd");
		switch (command) {
		case "$updateBinding$":
			return UpdateBindingCommand.processCommand(this, command, data);
		case "$validateBinding$":
			return ValidateBindingCommand.processCommand(this, command, data);
		case "$formSave$":
			return FormSaveCommand.processCommand(this, command, data);
		case "$remoteConverter$":
			return RemoteConverterCommand.processCommand(this, command, data);
		case "$remoteEL$":
			return RemoteELCommand.processCommand(this, command, data);
		case "$createTemplate$":
			return CreateTemplateCommand.processCommand(this, command, data);
		case "$processPagingModel$":
			return ProcessPagingModelCommand.processCommand(this, command, data);
		default:
			Map<String, Object> args = (Map<String, Object>) data.get("args");
			if (args == null) {
				args = new HashMap<>();
			}
			binder.sendCommand(command, args);
			Clients.response(null, new AuInvoke(view, "$afterCommand", new Object[]{command, args}));
			return true;
		}
	}

	public ClientBinder getBinder() {
		return binder;
	}

	public BindEvaluatorX getEvaluatorX() {
		return evaluator;
	}

	public Object evalExpression(Component comp, String expression) {
		ExpressionX expr = evaluator.parseExpressionX(null, expression, Object.class);
		return evaluator.getValue(null, comp, expr);
	}

	/** Returns an expression the client sent, or throws where it is more than CLIENT_EXPRESSION allows. */
	public static String checkClientExpression(String expression) {
		if (!CLIENT_EXPRESSION.matcher(expression).matches()) {
			throw new UiException("Not an expression the client may evaluate: " + expression);
		}
		return expression;
	}

	public String writeValueAsString(Object value) throws JsonProcessingException {
		return mapper.writeValueAsString(value);
	}

	/** Returns the uid of a cached bean, or a new one for a bean not cached yet. */
	public String getBeanUid(Object bean) {
		String uid = cachedBeans.getKey(bean);
		return uid != null ? uid : "b" + (++nextUid);
	}

	public Object getCachedBeanById(String uid) {
		return cachedBeans.get(uid);
	}

	public void setCachedBeanById(String uid, Object bean) {
		cachedBeans.put(uid, bean);
	}

	/** Form beans are cached for the life of one command only. */
	public void initCachedFormBeans() {
		cachedFormBeans.clear();
	}

	public void clearCachedFormBeans() {
		cachedFormBeans.clear();
	}

	public Object getCachedFormBeanById(String uid) {
		return cachedFormBeans.get(uid);
	}

	public void setCachedFormBeanById(String uid, Object bean) {
		cachedFormBeans.put(uid, bean);
	}

	/** The converter an expression names: a Converter, or the name of one the binder holds. */
	public Converter findConverter(Component comp, String converterExpr) {
		Object converter = evalExpression(comp != null ? comp : view, checkClientExpression(converterExpr));
		if (converter instanceof Converter) {
			return (Converter) converter;
		}
		if (converter instanceof String) {
			return binder.getConverter((String) converter);
		}
		throw new ClassCastException("result of expression '" + converterExpr + "' is not a Converter, is " + converter);
	}

	/** A bind context carrying the converter arguments the client sent, evaluated. */
	public BindContext prepareConverterContext(Component comp, Map<Object, Object> converterArgs) {
		Map<String, Object> args = new HashMap<>();
		if (converterArgs != null) {
			Map<String, String[]> exprs = new HashMap<>();
			converterArgs.forEach((key, value) -> exprs.put((String) key,
					((List<String>) value).stream().map(ClientBindComposer::checkClientExpression).toArray(String[]::new)));
			BindEvaluatorXUtil.parseArgs(evaluator, exprs).forEach((key, expr) ->
					args.put(key, evaluator.getValue(null, comp != null ? comp : view, (ExpressionX) expr)));
		}
		BindContext ctx = BindContextUtil.newBindContext(binder, null, false, null, comp, null);
		ctx.setAttribute(BinderCtrl.CONVERTER_ARGS, args);
		return ctx;
	}

	public Object doConvertCoerceToBean(Object value, Component comp, String converterExpr, Map<Object, Object> converterArgs) {
		return findConverter(comp, converterExpr).coerceToBean(value, comp, prepareConverterContext(comp, converterArgs));
	}

	/** Makes a value sent by the client the type the bean's setter of prop takes. */
	public Object coerceToBeanProp(Object bean, String prop, Object value) {
		Method[] setters = bean == null ? new Method[0] : ReflectionUtil.getSetter(bean.getClass(), prop);
		if (setters.length == 0 || value == null || setters[0].getParameterTypes()[0].isInstance(value)) {
			return value;
		}
		return ObjectMappers.SETTER_OBJECT_MAPPER.convertValue(value,
				ObjectMappers.SETTER_OBJECT_MAPPER.constructType(setters[0].getGenericParameterTypes()[0]));
	}

	/** Validates a value of the client against the validator the client names. */
	public boolean doValidate(Map validatorData, Map validatorProperty, Object bean, Component comp, String prop, Object value) {
		Map<String, Object> validatorArgs = new HashMap<>(validatorData);
		validatorArgs.remove("uuid");
		String validator = (String) ((List) validatorArgs.remove("value")).get(0);
		PropertyImpl property = new PropertyImpl(bean, prop, value);
		return binder.doValidate(comp, new ClientSavePropertyBindingImpl(binder, comp, prop, property, validator,
				validatorArgs, Collections.singleton(property)), true);
	}

	/** Pushes the properties of the bean that depend on prop. */
	public void notifyDependsOn(Object bean, String uid, String prop) {
		for (Method getter : bean.getClass().getMethods()) {
			DependsOn dependsOn = ViewModelAnnotationResolvers.getAnnotation(getter, DependsOn.class);
			if (dependsOn != null && Arrays.asList(dependsOn.value()).contains(prop)) {
				String name = getter.getName().replaceFirst("^(get|is)", "");
				pushProperty(bean, uid, Character.toLowerCase(name.charAt(0)) + name.substring(1));
			}
		}
	}

	/**
	 * Pushes a property of a bean to the client as "update@vm": a property of the view model under
	 * its name, one of another bean under "uid.prop"; "." is the bean itself.
	 */
	private void pushProperty(Object base, String uid, String prop) {
		try {
			Object value = ".".equals(prop) ? base : Fields.get(base, prop);
			String json = writeValueAsString(value);
			if (uid == null) {
				uid = getBeanUid(base);
				setCachedBeanById(uid, base);
			}
			String key = ".".equals(prop) ? uid : base == binder.getViewModel() ? prop : uid + "." + prop;
			Clients.response(key, new AuInvoke(view, "update@vm", new Object[]{key,
					new JavaScriptValue("{" + JSONValue.toJSONString(key) + ":" + json + "}")}));
		} catch (NoSuchMethodException | JsonProcessingException e) {
			throw UiException.Aide.wrap(e);
		}
	}

	/**
	 * Registers the client listeners on the model of each component, under comp, whose model is
	 * bound to an expression, and on its paginal.
	 */
	public void traverseComponentBindings(Component comp) {
		Collection<Annotation> annotations = ((ComponentCtrl) comp).getAnnotations("model");
		if (!annotations.isEmpty()) {
			String expr = annotations.iterator().next().getAttribute("value");
			Object value = evalExpression(comp, expr);
			if (comp instanceof Tree) {
				TreeModel model = ((Tree) comp).getModel();
				model.addTreeDataListener(new ClientTreeDataListener(this, comp, expr));
				modelToTreeModel.put(value, model);
				Paginal paginal = ((Tree) comp).getPaginal();
				if (paginal != null) {
					listenToPaging(paginal, model, new TreeModelPagingListener(this, model, expr, paginal));
				}
			} else if (comp instanceof Listbox) {
				ListModel model = ((Listbox) comp).getModel();
				model.addListDataListener(new ClientStepModelDataListener(this, expr));
				modelToListModel.put(value, model);
				Paginal paginal = ((Listbox) comp).getPaginal();
				if (paginal != null) {
					listenToPaging(paginal, model, new ListModelPagingListener(this, model, expr, paginal));
				}
			}
		}
		for (Component child : comp.getChildren()) {
			traverseComponentBindings(child);
		}
	}

	private static void listenToPaging(Paginal paginal, Object model, PagingListener listener) {
		((Component) paginal).addEventListener("onPaging", listener);
		((PageableModel) model).addPagingEventListener(listener);
	}

	/**
	 * The groups whose head row lies in start..end, as the leading members of a JSON object:
	 * "$groups$":[[row, number of children], ...], with the rows counted from start when relative.
	 */
	public static String getGroupsInfoValueStringFromModel(GroupsListModel model, int start, int end, boolean relative) {
		StringJoiner groups = new StringJoiner(",", "\"$groups$\":[", "],");
		for (int i = start; i <= end; i++) {
			int group = model.getGroupIndex(i);
			if (group >= 0) {
				groups.add("[" + (relative ? i - start : i) + "," + model.getChildCount(group) + "]");
			}
		}
		return groups.toString();
	}
}
