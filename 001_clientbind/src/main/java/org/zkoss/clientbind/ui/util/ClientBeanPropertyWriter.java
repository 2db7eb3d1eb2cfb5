/*
 * Writes one bean property to JSON, but only when it is read through a get- or is-named method,
 * which is called directly; any other property writes nothing. Validator, Converter and
 * BeanProxyHandler values are dropped, and nulls go through ObjectMappers with the declared return
 * type. Other values follow Jackson's serializer lookup, empty-value suppression and
 * self-reference check.
 */
package org.zkoss.clientbind.ui.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.PropertySerializerMap;

import org.zkoss.bind.Converter;
import org.zkoss.bind.Validator;
import org.zkoss.bind.proxy.BeanProxyHandler;
import org.zkoss.clientbind.ClientBindComposer;

class ClientBeanPropertyWriter extends BeanPropertyWriter {
	ClientBindComposer owner;

	/**
	 * @param base Base property from which to copy configuration
	 */
	protected ClientBeanPropertyWriter(BeanPropertyWriter base) {
		super(base);
	}

	public void serializeAsField(Object bean, JsonGenerator gen, SerializerProvider prov)
			throws Exception {
		if (_accessorMethod != null &&
				(_accessorMethod.getName().startsWith("get") ||
						_accessorMethod.getName().startsWith("is"))) {
			Object value = _accessorMethod.invoke(bean);
			if(value instanceof Validator || value instanceof Converter)
				return;
			if (value == null) {
				gen.writeFieldName(_name);
				ObjectMappers.serializeNULLObject(_accessorMethod.getReturnType(), gen);
				return;
			} else if (value instanceof BeanProxyHandler) {
				return;
			}
			JsonSerializer<Object> ser = _serializer;
			if (ser == null) { // resolve the serializer by the runtime type
				Class<?> cls = value.getClass();
				PropertySerializerMap m = _dynamicSerializers;
				// On a miss in the per-class cache, _findAndAddDynamic resolves the serializer and
				// stores it for later beans of that class.
				ser = m.serializerFor(cls);
				if (ser == null) {
					ser = _findAndAddDynamic(m, cls, prov);
				}
			} else {
				// Reached only when a serializer was set up front: an enum Class value becomes an
				// array of each constant's toString, e.g. ["RED","GREEN"].
				if (value instanceof Class<?> && ((Class<?>) value).isEnum()) {
					gen.writeFieldName(_name);
					gen.writeStartArray();
					for (Object item : ((Class<?>) value).getEnumConstants()) {
						gen.writeString(item.toString());
					}
					gen.writeEndArray();
					return;
				}
			}
			if (_suppressableValue != null) {
				// MARKER_FOR_EMPTY asks the serializer whether the value is empty; any other
				// suppressable value drops the field when it is equal to the value.
				if (MARKER_FOR_EMPTY == _suppressableValue) {
					if (ser.isEmpty(prov, value)) {
						return;
					}
				} else if (_suppressableValue.equals(value)) {
					return;
				}
			}
			// For non-nulls: simple check for direct cycles
			if (value != bean || !_handleSelfReference(bean, gen, prov, ser)) {
				gen.writeFieldName(_name);
				if (_typeSerializer == null) {
					ser.serialize(value, gen, prov);
				} else {
					ser.serializeWithType(value, gen, prov, _typeSerializer);
				}
			}
		}
	}
}
