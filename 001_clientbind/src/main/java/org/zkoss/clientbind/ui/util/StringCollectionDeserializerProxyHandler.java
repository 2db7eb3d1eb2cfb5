package org.zkoss.clientbind.ui.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.lang.reflect.Method;

import javassist.util.proxy.MethodHandler;

import org.zkoss.zk.ui.UiException;

/**
 * Lets deserialize also accept an object carrying the collection under "$lc$"; other methods go
 * straight to the wrapped deserializer.
 */
class StringCollectionDeserializerProxyHandler implements MethodHandler {
	private JsonDeserializer<?> _origin;

	public StringCollectionDeserializerProxyHandler(JsonDeserializer<?> deserializer) {
		_origin = deserializer;
	}

	@Override
	public Object invoke(Object self, Method thisMethod, Method proceed, Object[] args) throws Exception {
		try {
			String method = thisMethod.getName();
			if (method.equals("deserialize")) {
				final JsonParser jp = (JsonParser) args[0];
				final DeserializationContext ctxt = (DeserializationContext) args[1];
				// when not at an array, move to the value of the "$lc$" field
				if (!jp.isExpectedStartArrayToken()) {
					// Advance field by field, skipping each value, until the current name is "$lc$";
					// an object without it is no collection.
					while (jp.nextToken() == JsonToken.FIELD_NAME && !"$lc$".equals(jp.currentName())) {
						jp.nextToken();
						jp.skipChildren();
					}
					if (!jp.hasToken(JsonToken.FIELD_NAME)) {
						throw new JsonMappingException(jp, "No \"$lc$\" in the collection object");
					}
					// Step onto that field's value, which the wrapped deserializer reads.
					jp.nextToken();
					Object collection = _origin.deserialize(jp, ctxt);
					// Step past the rest of the object, so the caller goes on after it.
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						jp.nextToken();
						jp.skipChildren();
					}
					return collection;
				}
				return _origin.deserialize(jp, ctxt);
			}
		} catch (Exception e) {
			// Any failure, including from the wrapped deserializer, is rethrown as a UiException.
			throw UiException.Aide.wrap(e);
		}
		return thisMethod.invoke(_origin, args);
	}
}
