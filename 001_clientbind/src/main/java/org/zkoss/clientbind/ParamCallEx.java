/*
 * Extends the binding ParamCall so that, while a command method runs, the parameters named in the
 * "$cta$" binding argument are recorded with their resolved values, and doCheckTrackingMap later
 * serializes them and puts those that differ from the incoming arguments into "$ctac$". The
 * methods share tracking state in a fixed order. setBindingArgs seeds trackingMap with FALSE
 * markers, and call switches isTracking on. getAnnotatedParameterName marks the parameter being
 * resolved as TRUE, and resolveParameter replaces that marker with the value. Parameter resolution
 * also turns strings into dummy components, desktops or components by uuid, and falls back to JSON
 * deserialization.
 */
package org.zkoss.clientbind;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.zkoss.bind.Form;
import org.zkoss.bind.FormStatus;
import org.zkoss.bind.impl.BindContextUtil;
import org.zkoss.bind.impl.ParamCall;
import org.zkoss.bind.proxy.FormProxyObject;
import org.zkoss.clientbind.ui.util.ObjectMappers;
import org.zkoss.json.JSONValue;
import org.zkoss.json.JavaScriptValue;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.sys.DesktopCache;
import org.zkoss.zk.ui.sys.WebAppCtrl;

/**
 * An extension of {@link ParamCall} which supports $cta$ and $ctac$ feature.
 */
public class ParamCallEx extends ParamCall {

	/**
	 * Maps a parameter name to a Boolean marker or to its resolved value. FALSE means tracked but
	 * not yet resolved, TRUE means being resolved now. It stays null until a non-null "$cta$" list
	 * arrives.
	 */
	private Map<String, Object> trackingMap;
	private boolean isTracking;
	/**
	 * Name returned by the latest getAnnotatedParameterName while tracking; it pairs a name with
	 * the value that resolveParameter produces next.
	 */
	private String lastParameterName;
	private ClientBindComposer _composer;
	private Function _originInterceptor;

	ParamCallEx(ClientBindComposer composer) {
		_composer = composer;
		_composer.initCachedFormBeans();
	}

	@Override
	public void call(Object base, Method method) {
		// Tracking is on only for the duration of super.call, so parameter resolution outside a
		// command invocation never touches trackingMap; the finally block resets it and clears the
		// composer's cached form beans even when the command throws.
		try {
			isTracking = true;
			super.call(base, method);
		} finally {
			isTracking = false;
			_composer.clearCachedFormBeans();
		}
	}

	@Override
	public void setBindingArgs(Map<String, Object> bindingArgs) {
		//start tracking
		if (bindingArgs.containsKey("$cta$")) {
			// "$cta$" is read as a list of parameter names; each name starts at FALSE and
			// duplicates collapse into one entry, while a present key with a null value leaves
			// trackingMap as it was.
			List<String> trackings = (List<String>) bindingArgs.get("$cta$");
			if (trackings != null) {
				trackingMap = new HashMap<String, Object>(trackings.size());
				trackings.forEach(key -> {
					trackingMap.put(key, Boolean.FALSE);
				});
			}
		}
		super.setBindingArgs(bindingArgs);
	}

	@Override
	protected String getAnnotatedParameterName(Class<? extends Annotation> annoClass,
	                                   String annoValue, Supplier<String> parameterName) {
		//Tracking
		String name = super.getAnnotatedParameterName(annoClass, annoValue, parameterName);
		// Example with "$cta$" = [a, b] resolved in order a, b: naming a flips a to TRUE, and
		// resolveParameter replaces that TRUE with a's value. Naming b then finds a no longer TRUE
		// and flips b to TRUE. The first check resets a leftover TRUE whose value was never
		// stored.
		if (isTracking && trackingMap != null) {
			/* If the last parameter is Boolean.TRUE, then marks the tracking param as FALSE,
			 * and marks the current parameter as TRUE if it is tracked.
			 */
			if (trackingMap.get(lastParameterName) == Boolean.TRUE) {
				trackingMap.put(lastParameterName, Boolean.FALSE);
			}
			// Only a FALSE entry is promoted, so a name already holding a resolved value is not
			// turned back into a marker.
			if (trackingMap.get(name) == Boolean.FALSE) {
				trackingMap.put(name, Boolean.TRUE);
			}
			lastParameterName = name;
		}
		return name;
	}

	@Override
	protected Object resolveParameter0(Object val, Class<?> returnType) {
		try {
			Object result = super.resolveParameter0(val, returnType);
			// When the input was a string and super's result is not of the requested class, the
			// string is tried as an identifier. A "_z_" prefix yields a DummyComponent on the
			// composer's view without any lookup. Otherwise the session's desktop cache is
			// searched for that desktop id, then the current desktop for that component uuid. If
			// neither matches, super's result is returned.
			if ((val instanceof String) && result.getClass() != returnType) {
				String stringValue = (String) val;
				if (stringValue.startsWith("_z_")) {
					return new DummyComponent(_composer.view, stringValue);
				} else {
					//check desktop
					Session current = Sessions.getCurrent(false);
					if (current != null) {
						DesktopCache desktopCache = ((WebAppCtrl) current.getWebApp()).getDesktopCache(current);
						if (desktopCache != null) {
							Desktop desktopIfAny = desktopCache.getDesktopIfAny(stringValue);
							if (desktopIfAny != null) {
								return desktopIfAny;
							}
						}
					}
					//check component uuid
					Execution exec = Executions.getCurrent();
					if (exec == null) {
						return result;
					}
					Component component = exec.getDesktop().getComponentByUuidIfAny(stringValue);
					if (component == null) {
						return result;
					}
					return component;
				}
			}
			return result;
		} catch (Throwable e) {
			// If super fails, the value is written as a JSON string and read back as returnType
			// with the setter object mapper; if that also fails, the original exception is
			// rethrown rather than the mapper's.
			try {
				return ObjectMappers.SETTER_OBJECT_MAPPER.readValue(JSONValue.toJSONString(val), returnType);
			} catch (Throwable e1) {
				// ignore this exception if deserialization is failed again
				throw e; // throw original exception
			}
		}
	}

	@Override
	protected Object resolveParameter(Annotation[] parmAnnos,
	                                  Class<?> paramType, Method method, int index) {
		Object resolveParameter = super.resolveParameter(parmAnnos, paramType, method, index);
		//Tracking
		if (isTracking && trackingMap != null && trackingMap.get(lastParameterName) == Boolean.TRUE) {
			trackingMap.put(lastParameterName, resolveParameter);
		}
		return resolveParameter;
	}

	//CTAC
	/**
	 * @param composer ClientBindComposer
	 */
	public void doCheckTrackingMap(ClientBindComposer composer) {
		if (trackingMap != null) {
			try {
				// Iterates over a copy so entries can be removed or replaced in trackingMap during
				// the loop; entries still holding a Boolean were never resolved and are dropped.
				for (Map.Entry<String, Object> me : new HashMap<String, Object>(trackingMap).entrySet()) {
					if (me.getValue() instanceof Boolean) { //Key = parameter name, Value = tracking marker
						trackingMap.remove(me.getKey());
						continue;
					}
					Object value = me.getValue(); // Key = parameter name, Value = resolved parameter
					TokenBuffer buf = null;
					// A Form that is not dirty is dropped. For a dirty FormProxyObject, the
					// origin's current state is buffered before submit resets the dirty flag, and
					// the origin is then serialized. Afterwards, readerForUpdating writes the
					// buffered state back into the origin, so whatever submit changed on it is
					// captured in valueAsString and then overwritten.
					if (value instanceof Form) {
						Form form = (Form) value;
						FormStatus formStatus = form.getFormStatus();
						if (!formStatus.isDirty()) {
							trackingMap.remove(me.getKey());
							continue;
						}
						if (value instanceof FormProxyObject) {
							Object origin = ((FormProxyObject) value).getOriginObject();
							buf = new TokenBuffer(ObjectMappers.SETTER_OBJECT_MAPPER_ON_FAIL, false);
							try {
								ObjectMappers.SETTER_OBJECT_MAPPER.writeValue(buf, origin);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						}
						formStatus.submit(BindContextUtil.newBindContext(null, null, false, null, null, null)); //reset dirty to false.
						if (value instanceof FormProxyObject) {
							value = ((FormProxyObject) value).getOriginObject();
						}
					}
					String valueAsString = composer.writeValueAsString(value);
					if (buf != null) {
						try {
							ObjectMappers.SETTER_OBJECT_MAPPER.readerForUpdating(value).readValue(buf.asParser());
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}
					// A value whose serialization equals the incoming binding argument of the same
					// name is dropped; the rest are kept as JavaScriptValue wrapping the
					// serialized string.
					if (!Objects.equals(valueAsString, _bindingArgs.get(me.getKey()))) { //not equal, keep it in ctac
						trackingMap.put(me.getKey(), new JavaScriptValue(valueAsString));
					} else {
						trackingMap.remove(me.getKey());
					}
				}
				// trackingMap itself is put under "$ctac$", and only when at least one changed
				// value remains.
				if (!trackingMap.isEmpty()) {
					_bindingArgs.put("$ctac$", trackingMap);
				}
			} catch (JsonProcessingException e) {
				// JSON errors from writeValueAsString are rethrown unchecked through
				// UiException.Aide.wrap, while buffer IO failures become a RuntimeException.
				throw UiException.Aide.wrap(e);
			}
		}

	}

}
