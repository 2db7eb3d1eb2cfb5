/*
 * Handles a client command that asks the server to run a converter's coerceToUi on a value, and
 * sends the result back to the client under the same command name. process reads "cv", "value",
 * "uuid" and "cvp" from data's "args" map. The special expression "$tsc$" instead returns toString
 * of a cached bean. Incoming JSON is first turned into Java objects. Typed wrappers become dates
 * or numbers, objects carrying "$id$" become that cached bean's type, and other objects or arrays
 * become the converter's coerceToUi parameter type. FormStatusImpl stands in for a FormStatus
 * parameter and records which properties the converter read, so the reply can list them.
 */
package org.zkoss.clientbind;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectReader;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.bind.FormStatus;
import org.zkoss.bind.converter.FormatedDateConverter;
import org.zkoss.clientbind.ui.util.ObjectMappers;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.lang.OperationException;
import org.zkoss.lang.Strings;
import org.zkoss.util.TimeZones;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;

/**
 * Converter<br/>
 * Trigger: Render<br/>
 * Client: front-end<br/>
 * Server: back-end<br/>
 */
public class RemoteConverterCommand {
	private ClientBindComposer composer;
	private Component view;
	private RemoteConverterCommand(ClientBindComposer composer) {
		this.composer = composer;
		this.view = composer.view;
	}

	private boolean process(String command, Map<String, Object> data) {
		Map<String, Object> args = (Map<String, Object>) data.get("args");
		String converterExpr = (String) args.get("cv");
		Object value = args.get("value");
		Object result;
		if ("$tsc$".equals(converterExpr)) {// Special feature, for toString only
			String beanUid = (String) value;
			// A trailing "$$" is stripped from the id, so "abc$$" is looked up as "abc"; a bean
			// missing from the composer's cache raises NullPointerException naming the id.
			if (beanUid.endsWith("$$")) {
				beanUid = beanUid.substring(0, beanUid.length() - 2);
			}
			Object bean = composer.getCachedBeanById(beanUid);
			if (bean == null) {
				throw new NullPointerException("Bean is null [" + beanUid + "]");
			}
			result = bean.toString();
		} else {
			String uuid = (String) args.get("uuid");
			Component target = view.getDesktop().getComponentByUuidIfAny(uuid);
			// target is null when no component has that uuid; it is still passed to findConverter
			// and later to coerceToUi.
			Converter converter = composer.findConverter(target, converterExpr);

			if (value instanceof JSONObject) {
				// Typed wrappers carry their type in "_@t" and the number in "_@n"; a wrapper
				// without "_@n" converts to null.
				String type = (String) ((JSONObject) value).get("_@t");
				if (!Strings.isEmpty(type)) {//typed value (date, double, float)
					Object nValue = ((JSONObject) value).get("_@n");
					if (nValue != null) {
						String sValue = nValue.toString();
						// The text after "date" selects the result. No suffix gives a Date from
						// epoch millis, and "$zdt" gives a ZonedDateTime in ZK's current time
						// zone. "$ldt", "$ld" and "$lt" parse the ISO text in "_@s" instead. "_@n"
						// is parsed as a long before the switch in every case, and an unknown
						// suffix leaves the JSONObject unchanged.
						if (type.startsWith("date")) {
							type = type.substring("date".length());
							long time = Long.parseLong(sValue);
							switch (type) {
							case "":
								value = new Date(time);
								break;
							case "$zdt":
								value = new Timestamp(time).toInstant().atZone(ZoneId.of(TimeZones.getCurrent().getID()));
								break;
							case "$ldt":
								value = LocalDateTime.parse((String) ((JSONObject) value).get("_@s"));
								break;
							case "$ld":
								value = LocalDate.parse((String) ((JSONObject) value).get("_@s"));
								break;
							case "$lt":
								value = LocalTime.parse((String) ((JSONObject) value).get("_@s"));
								break;
							}
						} else if ("double".equals(type)) {
							value = Double.parseDouble(sValue);
						} else if ("float".equals(type)) {
							value = Float.parseFloat(sValue);
						}
					} else {
						value = null;
					}
				} else {
					// Untyped objects naming a cached bean through "$id$" (every "$$" removed from
					// the id) are read into a new instance of that bean's class, with the composer
					// passed as reader attribute "$composer$".
					String beanUid = (String) ((JSONObject) value).get("$id$");
					if (beanUid != null) {
						beanUid = beanUid.replace("$$", "");
					}
					Object bean = beanUid != null ? composer.getCachedBeanById(beanUid) : null;
					if (bean != null) {
						ObjectReader objectReader = ObjectMappers.SETTER_OBJECT_MAPPER.readerFor(bean.getClass())
						                                                               .withAttribute("$composer$", composer);

						try {
							value = objectReader.readValue(JSONValue.toJSONString(value));
						} catch (JsonProcessingException e) {
							throw new OperationException("Unable to write to bean, ", e);
						}
					} else {
						// If the converter class exposes several public coerceToUi methods, the
						// first whose first parameter is not Object is chosen. A generic converter
						// can expose both a typed method and its erased Object form. A single
						// method is used as is.
						List<Method> coerceToUiMethods = Arrays.stream(converter.getClass().getMethods())
								.filter(method -> method.getName().equals("coerceToUi"))
								.collect(Collectors.toList());
						Method coerceToUi = coerceToUiMethods.size() == 1 ? coerceToUiMethods.get(0) :
								coerceToUiMethods.stream().filter(method -> method.getParameterTypes()[0] != Object.class)
										.findFirst().orElse(null);
						if (coerceToUi == null) {
							throw new OperationException("Unable to find coerceToUi method");
						}

						Class<?> parameterType = coerceToUi.getParameterTypes()[0];
						//special treatment, deserialize by runtime type if coercing is for FormStatus
						if (parameterType.isAssignableFrom(FormStatus.class)) {
							parameterType = FormStatusImpl.class;
						}
						// The raw JSON is kept because converting to FormStatusImpl leaves origin
						// unset; an "origin" object with "$id$" is replaced by the cached bean of
						// that id.
						JSONObject oldValue = (JSONObject) value; // backup for origin
						value = ObjectMappers.convert(value, parameterType);
						if (value instanceof FormStatusImpl && oldValue.containsKey("origin")) {
							Object originJson = oldValue.get("origin");
							if (originJson instanceof JSONObject) {
								Object origin = composer.getCachedBeanById((String) ((JSONObject) originJson).get("$id$"));
								if (origin != null) {
									((FormStatusImpl) value).setOrigin(origin);
								}
							}
						}
					}
				}
			} else if (value instanceof JSONArray) {
				List<Method> coerceToUiMethods = Arrays.stream(converter.getClass().getMethods())
						.filter(method -> method.getName().equals("coerceToUi"))
						.collect(Collectors.toList());
				Method coerceToUi = coerceToUiMethods.size() == 1 ? coerceToUiMethods.get(0) :
						coerceToUiMethods.stream().filter(method -> method.getParameterTypes()[0] != Object.class)
								.findFirst().orElse(null);
				if (coerceToUi == null) {
					throw new OperationException("Unable to find coerceToUi method");
				}
				Type[] genericParameterTypes = coerceToUi.getGenericParameterTypes();
				// A parameterized first parameter, such as List<Foo>, is converted using the full
				// generic type and the composer.
				if (genericParameterTypes[0] instanceof ParameterizedType) {
					Type genericParameterType = genericParameterTypes[0];
					//check JSONArray is not an instance of genericParameterType
					if (!value.getClass().isAssignableFrom(genericParameterType.getClass())) {
						value = ObjectMappers.convert(composer, value, (ParameterizedType) genericParameterType);
					}
				} else if (!coerceToUi.getParameterTypes()[0].isInstance(value)) { // raw type, which the array is not
					Class<?> parameterType = coerceToUi.getParameterTypes()[0];
					//special treatment, deserialize by runtime type if coercing is for FormStatus
					if (parameterType.isAssignableFrom(FormStatus.class)) {
						parameterType = FormStatusImpl.class;
					}
					Object oldValue = ((JSONArray) value).get(0); // backup for origin
					value = ObjectMappers.convert(value, parameterType);
					if (value instanceof FormStatusImpl && (oldValue instanceof JSONObject) && ((JSONObject) oldValue).containsKey("origin")) {
						Object originJson = ((JSONObject) oldValue).get("origin");
						if (originJson instanceof JSONObject) {
							Object origin = composer.getCachedBeanById((String) ((JSONObject) originJson).get("$id$"));
							if (origin != null) {
								((FormStatusImpl) value).setOrigin(origin);
							}
						}
					}
				}
			} else if (converter instanceof FormatedDateConverter && value instanceof Long) {
				// a date converter may receive the time in milliseconds
				value = new Date((Long) value);
			}
			// The converter context is built by the composer from the target and the "cvp" map.
			result = converter.coerceToUi(value, target, composer.prepareConverterContext(target, (Map) args.get("cvp")));

		}
		// Converter.IGNORED_VALUE sends nothing back. If the converted value was a FormStatusImpl
		// whose getters were called, the reply becomes {"$value$": result, "$props$": names}. For
		// example, a converter that only called isDirty yields $props$ ["dirty"].
		if (result != Converter.IGNORED_VALUE) {
			if (value instanceof FormStatusImpl) {
				Set<String> invocationProps = ((FormStatusImpl) value).getInvocationProps();
				if (!invocationProps.isEmpty()) {
					JSONObject json = new JSONObject();
					json.put("$value$", result);
					json.put("$props$", invocationProps);
					result = json;
				}
			}
			Clients.sendClientCommand(view, command, result);
		}
		return true;
	}

	/**
	 * FormStatus built from client JSON: isDirty and getOrigin add their property name to _props
	 * on every call, reset and submit do nothing, and setDirty and setOrigin fill it during
	 * deserialization.
	 */
	private static class FormStatusImpl implements FormStatus {
		private boolean dirty;
		private Object _origin;
		private Set<String> _props = new HashSet<>(1); //usually the property is limited

		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		@Override
		public boolean isDirty() {
			_props.add("dirty");
			return dirty;
		}

		public void reset() {
		}

		@Override
		public void submit(BindContext ctx) {
		}

		//we have to encode origin object to invoker...
		public Object getOrigin() {
			_props.add("origin");
			return _origin;
		}

		//deserialization
		public void setOrigin(Object origin) {
			_origin = origin;
		}

		public Set<String> getInvocationProps() {
			return _props;
		}
	}

	/**
	 * If a wrapped 'value' is sent to client for UI conversion, the invocation of
	 * its properties is tracked and sent to client for deserialize only requested properties<br/>
	 * The format of response should be like below:<br/>
	 * <code>
	 * {@code
	 * {
	 *     $value$: { //Converted values
	 *
	 *     },
	 *     $props$ : [ // Invoked properties
	 *
	 *     ]
	 * }
	 * }
	 * </code>
	 */
	public static boolean processCommand(ClientBindComposer composer, String command, Map<String, Object> data) {
		return new RemoteConverterCommand(composer).process(command, data);
	}

}
