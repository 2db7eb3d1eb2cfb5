/*
 * Handles a client form-save command. It reads the form JSON and its validation metadata from the
 * command's args, rebuilds a form object of the cached original bean's class, and runs property
 * and form validators. It then tells the client the outcome, and only after that copies the dirty
 * fields into the cached beans. The composer's bean cache, looked up by uids with the "$$" marker
 * removed, is shared by every step, and the static entry point builds a fresh instance for each
 * command.
 */
package org.zkoss.clientbind;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectReader;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.impl.PropertyImpl;
import org.zkoss.bind.proxy.ProxyHelper;
import org.zkoss.clientbind.ui.util.ObjectMappers;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.lang.Objects;
import org.zkoss.lang.OperationException;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.util.Clients;

/**
 * Command Handler for ClientBinding Form's Save Function
 */
public class FormSaveCommand {
	private ClientBindComposer composer;
	private Component view;
	private ClientBinder binder;

	private FormSaveCommand(ClientBindComposer composer) {
		this.composer = composer;
		this.view = composer.view;
		this.binder = composer.getBinder();
	}

	private boolean process(String command, Map<String, Object> data) {
		Map<String, Object> args = (Map<String, Object>) data.get("args");
		String formId = (String) args.get("formId");
		JSONArray formDirtyFields = (JSONArray) args.get("$ubd$");
		JSONObject formJSONObject = (JSONObject) args.get("form");
		Map validatorData = (Map) args.get("$vbd$");
		String formBeanUid = (String) formJSONObject.get("$id$");
		// Every "$$" is dropped from the form uid to reach the original bean's uid; for example,
		// "b3$$" becomes "b3".
		String originBeanUid = formBeanUid.replace("$$", "");
		Object originBeanObject = composer.getCachedBeanById(originBeanUid);
		if (originBeanObject != null) {
			Map<String, Map<String, Object>> formSaveValidators = (Map<String, Map<String, Object>>) args.get("$vsfb$");
			// With neither form nor property validators present, the client gets true at once and
			// the dirty fields are applied with no validation.
			if (validatorData == null && formSaveValidators == null) {
				Clients.sendClientCommand(view, command, true);
			} else {
				Object form = null;
				try {
					form = ObjectMappers.SETTER_OBJECT_MAPPER.readValue(JSONValue.toJSONString(formJSONObject), originBeanObject.getClass());
				} catch (JsonProcessingException e) {
					throw new OperationException("Unable to write to bean, ", e);
				}
				Map validatorProperty = (Map) args.get("$vbp$");
				Map<String, String> validatorComponentProperty = (Map<String, String>) args.get("$vbcp$");

				Object formProxy = ProxyHelper.createFormProxy(form, form.getClass());
				// Validation starts false when any component property value sent by the client is
				// the "$ERR$" marker, and starts true otherwise.
				boolean isValid = !validatorComponentProperty.values().stream().filter(v -> Objects.equals(v, "$ERR$"))
											 .findFirst()
											 .isPresent();
				if (formSaveValidators != null) {
					for (Map.Entry<String, Map<String, Object>> me : formSaveValidators.entrySet()) {
						Map<String, Object> eachValidatorData = me.getValue();
						Object propValue = validatorProperty.get(me.getKey());
						String uuid = (String) eachValidatorData.remove("uuid");
						// A validator whose component uuid is not on the current desktop is run
						// against a DummyComponent parented to the view, so its lookups still
						// resolve.
						Component component = Executions.getCurrent().getDesktop().getComponentByUuidIfAny(uuid);
						if (component == null) {
							component = new DummyComponent(view, uuid);
						}
						PropertyImpl property = new PropertyImpl(formProxy, me.getKey(), propValue);
						isValid &= binder.doValidate(component,
								new ClientSavePropertyBindingImpl(binder, component, validatorComponentProperty.get(uuid + me.getKey()), property,
										(String) ((List) eachValidatorData.remove("value")).get(0), eachValidatorData, Collections.singleton(property))
								, isValid);
						// The loop stops at the first property validator that leaves the result
						// false; a form validator below still runs.
						if (!isValid) {
							break;
						}
					}
				}
				if (validatorData != null) {
					String uuid = (String) validatorData.remove("uuid");
					Component component = Executions.getCurrent().getDesktop().getComponentByUuidIfAny(uuid);
					if (component == null) {
						component = new DummyComponent(view, uuid);
					}
					isValid &= binder.doValidate(component,
							new ClientSaveFormBindingImpl(binder, component, "form", new PropertyImpl(originBeanObject, ".", formProxy),
									(String) ((List) validatorData.remove("value")).get(0), validatorData, validatorProperty, formId),
							isValid);
				}
				Clients.sendClientCommand(view, command, isValid);
				// When invalid, the method returns before any dirty field is written, so the
				// cached beans keep their old values.
				if (!isValid) {
					return true;
				}
			}
			for (Object dirtyField : formDirtyFields) {
				JSONObject field = (JSONObject) dirtyField;
				// Each dirty field names its bean uid, property and value; these three keys are
				// removed and the value is put back under the property name, so the JSON read into
				// the bean holds that property plus any keys left in the field.
				String fieldBeanUid = ((String) field.remove("$id$")).replace("$$", "");
				String fieldProp = (String) field.remove("prop");
				Object fieldValue = field.remove("value");
				Object fieldBeanObject = composer.getCachedBeanById(fieldBeanUid);
				if (fieldBeanObject != null) {
					field.put(fieldProp, fieldValue);
					String encoded = JSONValue.toJSONString(field);
					try {
						// readerForUpdating writes into the existing cached bean instead of
						// creating a new one; fields whose bean is not cached are skipped.
						ObjectReader objectReader = ObjectMappers.SETTER_OBJECT_MAPPER.readerForUpdating(fieldBeanObject);
						objectReader.readValue(encoded);
					} catch (JsonProcessingException e) {
						throw new UiException("Fail to update the bean, " + e.getMessage());
					}
				}
			}
			// The change is announced on the whole original bean, with "." as the property.
			binder.notifyChange(composer.getCachedBeanById(originBeanUid), ".");
			return true;
		} else {
			throw new NullPointerException("Bean is null [" + formBeanUid + "]");
		}
	}

	public static boolean processCommand(ClientBindComposer composer, String command, Map<String, Object> data) {
		return new FormSaveCommand(composer).process(command, data);
	}
}
