/*
 * Builds the Jackson mappers that carry values between server beans and the client view model.
 * Writing goes through a per-composer mapper whose bean and collection serializers are wrapped so
 * each value is tagged with, and cached under, a uid from the composer. Reading goes through the
 * shared SETTER_OBJECT_MAPPER: a value is first turned into JSON text and then parsed into the
 * target type, with the composer passed as a reader attribute so that CachedBeanDeserializer can
 * map an "$id$" back to the cached bean.
 */
package org.zkoss.clientbind.ui.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.BeanDeserializer;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.StringCollectionDeserializer;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.ResolvableSerializer;
import com.fasterxml.jackson.databind.ser.impl.UnknownSerializer;
import com.fasterxml.jackson.databind.ser.std.BeanSerializerBase;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.util.NameTransformer;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javassist.util.proxy.ProxyFactory;

import org.zkoss.clientbind.ClientBindComposer;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;

/**
 * The JSON mappers between the server's beans and the client's view model.
 * <p>
 * Written for a composer's client: a bean is {"$id$": uid, ...its properties} and a collection is
 * {"$id$": uid, "$lc$": [...]}, each cached on the composer under its uid; a bean met again while
 * it is being written is {"$id$": uid} only.
 * <p>
 * Read from the client: through setters, ignoring unknown names such as "$id$"; string collections
 * are also read from the {"$lc$": [...]} form; with a composer (the reader attribute "$composer$"),
 * an object carrying the "$id$" of a cached bean reads as that bean.
 */
public class ObjectMappers {
	/**
	 * Key of the identity set, kept as a per-call attribute of the SerializerProvider, holding the
	 * beans whose fields are being written; identity means two equal but distinct beans are each
	 * written in full.
	 */
	private static final String WRITING = "$writing$";

	/**
	 * Properties are read through setters only: fields are not visible, and a getter returning a
	 * collection is never used to fill it.
	 */
	public static final ObjectMapper SETTER_OBJECT_MAPPER = JsonMapper.builder()
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.disable(MapperFeature.USE_GETTERS_AS_SETTERS)
			.visibility(PropertyAccessor.FIELD, Visibility.NONE)
			.addModule(new SimpleModule().setDeserializerModifier(new BeanDeserializerModifier() {
				@Override
				public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
					// only the plain one: a subclass registered by another module keeps its own behaviour
					return deserializer.getClass() == BeanDeserializer.class
							? new CachedBeanDeserializer((BeanDeserializer) deserializer) : deserializer;
				}

				@Override
				public JsonDeserializer<?> modifyCollectionDeserializer(DeserializationConfig config, CollectionType type, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
					// Only deserializers of string-element collections are replaced; all others
					// pass through unchanged.
					if (!(deserializer instanceof StringCollectionDeserializer)) {
						return deserializer;
					}
					// A runtime subclass of JsonDeserializer whose calls go to the handler, which
					// holds the original deserializer.
					ProxyFactory factory = new ProxyFactory();
					factory.setSuperclass(JsonDeserializer.class);
					try {
						return (JsonDeserializer<?>) factory.create(new Class[0], new Object[0],
								new StringCollectionDeserializerProxyHandler(deserializer));
					} catch (ReflectiveOperationException e) {
						// A failure to create the proxy surfaces as a UiException while the mapper
						// is being built.
						throw UiException.Aide.wrap(e);
					}
				}
			}))
			.build();

	/** The same as SETTER_OBJECT_MAPPER, for a value that a plain setter call could not take. */
	public static final ObjectMapper SETTER_OBJECT_MAPPER_ON_FAIL = SETTER_OBJECT_MAPPER.copy();

	private ObjectMappers() {
	}

	/** A mapper that writes values for the client of the composer. */
	public static ObjectMapper newClientObjectMapper(ClientBindComposer owner) {
		// Each property writer of every bean is wrapped and given the owning composer.
		SimpleModule module = new SimpleModule().setSerializerModifier(new BeanSerializerModifier() {
			@Override
			public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc, List<BeanPropertyWriter> beanProperties) {
				beanProperties.replaceAll(base -> {
					ClientBeanPropertyWriter writer = new ClientBeanPropertyWriter(base);
					writer.owner = owner;
					return writer;
				});
				return beanProperties;
			}

			@Override
			public JsonSerializer<?> modifySerializer(SerializationConfig config, BeanDescription beanDesc, JsonSerializer<?> serializer) {
				// Every bean serializer gets the uid wrapper; a type Jackson has no serializer for
				// is written by ExtraFieldUnknownSerializer; anything else is kept as is.
				if (serializer instanceof BeanSerializerBase) {
					return new BeanWithIdSerializer(owner, (JsonSerializer<Object>) serializer);
				}
				return serializer instanceof UnknownSerializer ? new ExtraFieldUnknownSerializer(beanDesc.getBeanClass(), owner) : serializer;
			}

			@Override
			public JsonSerializer<?> modifyCollectionSerializer(SerializationConfig config, CollectionType valueType, BeanDescription beanDesc, JsonSerializer<?> serializer) {
				// Every collection serializer is wrapped, so each collection is written as an
				// object holding its elements under "$lc$".
				return new CollectionWithIdSerializer(owner, (JsonSerializer<Object>) serializer);
			}
		});
		// Self references are allowed because BeanWithIdSerializer cuts a cycle by writing the uid
		// only; sorting gives a fixed property order, and with fields invisible only getters
		// produce properties.
		return JsonMapper.builder()
				.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS, SerializationFeature.FAIL_ON_SELF_REFERENCES)
				.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY)
				.visibility(PropertyAccessor.FIELD, Visibility.NONE)
				.addModule(module)
				.build();
	}

	/**
	 * Writes the value of a null property by its declared type: an empty {"$lc$": []} for a
	 * collection, so the client still has a list to bind, null otherwise.
	 */
	public static void serializeNULLObject(Class<?> type, JsonGenerator gen) throws IOException {
		// The choice follows the declared type: a null List property becomes {"$lc$": []}, a null
		// String property becomes null.
		if (Collection.class.isAssignableFrom(type)) {
			gen.writeStartObject();
			gen.writeArrayFieldStart("$lc$");
			gen.writeEndArray();
			gen.writeEndObject();
		} else {
			gen.writeNull();
		}
	}

	/**
	 * No composer is passed, so "$id$" is ignored as an unknown name and a new object is always
	 * built.
	 */
	public static <T> T convert(Object value, Class<T> type) {
		return (T) read(null, value, type);
	}

	/** Reads a value into a generic type; objects carrying a cached bean's "$id$" read as that bean. */
	public static Object convert(ClientBindComposer composer, Object value, ParameterizedType type) {
		return read(composer, value, type);
	}

	private static Object read(ClientBindComposer composer, Object value, Type type) {
		try {
			// The reader attribute is null for convert(value, type), which makes
			// CachedBeanDeserializer fall back to plain reading.
			return SETTER_OBJECT_MAPPER.readerFor(SETTER_OBJECT_MAPPER.constructType(type))
					.withAttribute("$composer$", composer)
					.readValue(JSONValue.toJSONString(value));
		} catch (JsonProcessingException e) {
			throw UiException.Aide.wrap(e);
		}
	}

	private static String cache(ClientBindComposer owner, Object value) {
		// A bean already cached keeps its uid; a new one gets the next "b" number, such as "b1"
		// for the first, and is cached so the client can name it back.
		String uid = owner.getBeanUid(value);
		owner.setCachedBeanById(uid, value);
		return uid;
	}

	private static final class BeanWithIdSerializer extends StdSerializer<Object> implements ResolvableSerializer {
		private final ClientBindComposer owner;
		private final JsonSerializer<Object> bean;
		private JsonSerializer<Object> fields;

		private BeanWithIdSerializer(ClientBindComposer owner, JsonSerializer<Object> bean) {
			super(Object.class);
			this.owner = owner;
			this.bean = bean;
		}

		@Override
		public void resolve(SerializerProvider provider) throws JsonMappingException {
			((ResolvableSerializer) bean).resolve(provider);
			fields = bean.unwrappingSerializer(NameTransformer.NOP);
		}

		@Override
		public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			Set<Object> writing = (Set<Object>) provider.getAttribute(WRITING);
			if (writing == null) {
				// The set is created on the first bean of a write call and shared by every nested
				// bean in that call.
				provider.setAttribute(WRITING, writing = Collections.newSetFromMap(new IdentityHashMap<>()));
			}
			gen.writeStartObject(value);
			// The uid is written and cached even for a bean met again inside its own fields.
			gen.writeStringField("$id$", cache(owner, value));
			// add is false when the bean is already being written further up: a child whose getter
			// returns its parent writes that parent as {"$id$": "b1"} only.
			if (writing.add(value)) {
				try {
					fields.serialize(value, gen, provider);
				} finally {
					// Removed on the way out, so a bean that appears again as a sibling rather
					// than an ancestor is written in full.
					writing.remove(value);
				}
			}
			gen.writeEndObject();
		}
	}

	private static final class CollectionWithIdSerializer extends StdSerializer<Object> {
		private final ClientBindComposer owner;
		private final JsonSerializer<Object> elements;

		private CollectionWithIdSerializer(ClientBindComposer owner, JsonSerializer<Object> elements) {
			super(Object.class);
			this.owner = owner;
			this.elements = elements;
		}

		@Override
		public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			Execution exec = Executions.getCurrent();
			// Only a collection at the root of the output is affected, and only while the current
			// execution carries "$IGNORE_FIRST_LIST_ID$"; it is then neither tagged nor cached,
			// while nested collections still are.
			boolean ignoreId = gen.getOutputContext().inRoot() && exec != null
					&& exec.getAttribute("$IGNORE_FIRST_LIST_ID$") != null;
			gen.writeStartObject(value);
			if (!ignoreId) {
				gen.writeStringField("$id$", cache(owner, value));
			}
			gen.writeFieldName("$lc$");
			elements.serialize(value, gen, provider);
			gen.writeEndObject();
		}
	}

	private static final class CachedBeanDeserializer extends BeanDeserializer {
		private CachedBeanDeserializer(BeanDeserializer src) {
			super(src);
		}

		@Override
		public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			Object composer = ctxt.getAttribute("$composer$");
			// Without a composer, or when the input is not an object, reading is the plain bean
			// reading.
			if (!(composer instanceof ClientBindComposer) || !p.isExpectedStartObjectToken()) {
				return super.deserialize(p, ctxt);
			}
			// The whole object is read into a tree so "$id$" can be found wherever it stands among
			// the fields.
			JsonNode node = ctxt.readTree(p);
			JsonNode uid = node.get("$id$");
			Object bean = uid == null ? null : ((ClientBindComposer) composer).getCachedBeanById(uid.asText());
			// A cached bean is returned only if it has the type being read, and the object's other
			// fields are then not applied to it; an unknown uid or a bean of another type leads to
			// a new bean built from the tree.
			if (handledType().isInstance(bean)) {
				return bean;
			}
			JsonParser tree = node.traverse(p.getCodec());
			// Moves the new parser onto the object's start token, where bean reading expects to
			// begin.
			tree.nextToken();
			return super.deserialize(tree, ctxt);
		}
	}
}
