/*
 * Writes a value that has no known serializer as an object carrying the uid the owner composer
 * assigns, and first caches the value under that uid. A value that is not a Pair also gets a
 * toString function, if its own class declares toString.
 */
package org.zkoss.clientbind.ui.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.impl.UnknownSerializer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.zkoss.clientbind.ClientBindComposer;
import org.zkoss.json.JSONValue;
import org.zkoss.util.Pair;

class ExtraFieldUnknownSerializer extends UnknownSerializer {
	ClientBindComposer owner;

	public ExtraFieldUnknownSerializer(Class<?> cls, ClientBindComposer owner) {
		super(cls);
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeStartObject();
		String uid = owner.getBeanUid(value);
		owner.setCachedBeanById(uid, value);
		gen.writeStringField("$id$", uid);
		try {
			// Pair values get no toString
			if(!(value instanceof Pair)) {
				// getDeclaredMethod sees only the runtime class, so an inherited toString throws
				// and the field is left out.
				final Method toStringMethod = value.getClass().getDeclaredMethod("toString");
				final String result = JSONValue.toJSONString(toStringMethod.invoke(value));
				// it's a function
				gen.writeFieldName("toString");
				// The raw text supplies the colon, so the output is JavaScript rather than strict
				// JSON.
				gen.writeRaw(": function() { return "+result+";}");
			}
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			// do nothing if the object doesn't have toString()
		}
		gen.writeEndObject();
	}

}
