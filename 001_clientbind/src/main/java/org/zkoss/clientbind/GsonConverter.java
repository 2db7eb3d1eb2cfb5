/*
 * Extends the zkmax converter so that JSON sent from a client-bind composer's component resolves
 * back to cached server beans. A "$id$" without the "$$" suffix returns the cached bean itself.
 * With the suffix, the "value" payload is read into a new object of the cached bean's class and
 * wrapped as a form proxy. During that read, each nested object carrying a "$id$" resolves to one
 * instance kept in the composer's form-bean cache; any other input goes to the parent converter.
 */
package org.zkoss.clientbind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.BeanDeserializer;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.proxy.ProxyHelper;
import org.zkoss.clientbind.ui.util.ObjectMappers;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.lang.OperationException;
import org.zkoss.lang.Strings;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Components;
import org.zkoss.zk.ui.util.Composer;

/**
 * A converter to support client binding.
 */
public class GsonConverter extends org.zkoss.zkmax.bind.GsonConverter {

	@Override
	public Object coerceToBean(Object compAttr, Component component, BindContext ctx) {
		if (compAttr != null) {
			Composer composer = Components.getComposer(component);
			if (composer instanceof ClientBindComposer && compAttr instanceof JSONObject) {
				ClientBindComposer clientBindComposer = (ClientBindComposer) composer;
				String id = (String) ((JSONObject) compAttr).get("$id$");
				if (!Strings.isEmpty(id)) {
					// A trailing "$$" marks a form and is cut off to get the bean id; for example,
					// "b5$$" gives "b5".
					boolean isForm = id.endsWith("$$");
					if (isForm) {
						id = id.substring(0, id.length() - 2);
					}
					Object cachedBean = clientBindComposer.getCachedBeanById(id);
					if (cachedBean != null) {
						if (isForm) {
							Object form = null;
							try {
								// The modifier is registered on a copy of the shared mapper. This
								// keeps FormBeanDeserializer, which is bound to this composer, off the
								// shared mapper.
								SimpleModule simpleModule = new SimpleModule();
								simpleModule.setDeserializerModifier(new BeanDeserializerModifier() {
									@Override
									public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
										if (deserializer instanceof BeanDeserializer) {
											return new FormBeanDeserializer(clientBindComposer, (BeanDeserializer) deserializer);
										} else {
											return deserializer;
										}
									}
								});
								form = ObjectMappers.SETTER_OBJECT_MAPPER.copy()
											   .registerModule(simpleModule)
											   .readValue(JSONValue.toJSONString(((JSONObject) compAttr).get("value")),
													   cachedBean.getClass());
							} catch (JsonProcessingException e) {
								throw new OperationException("Unable to create a From Proxy Object, ", e);
							}
							// The new form's uid is recorded in the composer's bean cache together
							// with the original bean id before the proxy is returned.
							clientBindComposer.setCachedBeanById(clientBindComposer.getBeanUid(form), id);
							return ProxyHelper.createFormProxy(form, form.getClass());
						} else {
							return cachedBean;
						}
					}
				}
			}
		}
		return super.coerceToBean(compAttr, component, ctx);
	}

	/**
	 * Wraps each standard BeanDeserializer for a single form read; a new module and mapper copy
	 * are built per read, so instances and their matched object are not shared between reads.
	 */
	private static final class FormBeanDeserializer extends BeanDeserializer {
		private ClientBindComposer clientBindComposer;
		/**
		 * Object chosen for the bean being read: either one found in the form-bean cache or the
		 * one just cached. It is null until a "$id$" property is seen.
		 */
		private Object current = null;

		public FormBeanDeserializer(ClientBindComposer clientBindComposer, BeanDeserializer deserializer) {
			super(deserializer);
			this.clientBindComposer = clientBindComposer;
		}

		@Override
		public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			// Cleared before each object so that a match from an earlier object is not returned;
			// an enclosing object's match is put back once this nested one is read.
			Object outer = current;
			current = null;
			Object bean = super.deserialize(p, ctxt);
			Object match = current;
			current = outer;
			if (match != null) {
				return match;
			}
			return bean;
		}

		@Override
		protected void handleUnknownProperty(JsonParser p, DeserializationContext ctxt, Object beanOrClass, String propName) throws IOException {
			// A "$id$" property, which maps to no bean field, selects the result. A form bean
			// already cached under that id wins; otherwise the object passed in is cached under
			// the id, so later objects with the same id resolve to it. For example, two nested
			// objects both sent with "$id$" "x" come back as the same instance.
			if ("$id$".equals(propName)) {
				String beanId = p.getValueAsString();
				current = clientBindComposer.getCachedFormBeanById(beanId);
				if (current == null) {
					clientBindComposer.setCachedFormBeanById(beanId, current = beanOrClass);
				}
			}
			// The property is still passed to the base handling, which decides from the mapper
			// configuration whether unknown properties fail or are skipped.
			super.handleUnknownProperty(p, ctxt, beanOrClass, propName);
		}

		@Override
		protected void handleUnknownVanilla(JsonParser p, DeserializationContext ctxt, Object beanOrBuilder, String propName) throws IOException {
			// Same "$id$" handling for the vanilla read path, so the result does not depend on
			// which path Jackson takes for the type.
			if ("$id$".equals(propName)) {
				String beanId = p.getValueAsString();
				current = clientBindComposer.getCachedFormBeanById(beanId);
				if (current == null) {
					clientBindComposer.setCachedFormBeanById(beanId, current = beanOrBuilder);
				}
			}
			super.handleUnknownVanilla(p, ctxt, beanOrBuilder, propName);
		}
	}
}
