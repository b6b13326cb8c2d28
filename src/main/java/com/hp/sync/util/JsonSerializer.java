package com.hp.sync.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.util.ByteArrayBuilder;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

/**
 * Json parser helper class.
 */
public final class JsonSerializer {
    // Prefix optionally written before serialized arrays and collections.
    public static final String PREFIX = ")]}',\n";
    /**
     * volatile is required for the double-checked locking in getObjectMapper, so other threads
     * never see a partly built mapper.
     */
    private static volatile ObjectMapper om;

    /**
     * Unused private constructor.
     */
    private JsonSerializer() {
    }

    /**
     * Serialize an object and output to a stream.
     *
     * @param object        target object.
     * @param outputStream  target output stream.
     * @param <T>           type of the object.
     * @throws IOException  throws IOException.
     */
    public static <T> void serialize(T object, OutputStream outputStream) throws IOException {
        Preconditions.checkNotNull(object, "cannot serialize a null object.");
        Preconditions.checkNotNull(outputStream, "Target output stream cannot be null");
        // With default mapper settings, writeValue closes outputStream when it finishes writing.
        getObjectMapper().writeValue(outputStream, object);
    }

    /**
     * Serialize an object and return as byte array.
     *
     * @param object        target object.
     * @param <T>           type of the object.
     * @return              byte array.
     * @throws IOException  throws IOException.
     */
    public static <T> byte[] serialize(T object) throws IOException {
        // A null object is not checked here and goes straight to the mapper.
        return getObjectMapper().writeValueAsBytes(object);
    }

    /**
     * Serialize a versioned object. The versioned object is a standard JSON except with the two bytes prepending to
     * specify the version used.
     * @param object Object to serialize.
     * @param version Version to be recorded.
     * @param <T> Class of the object to be serialized.
     * @return byte array representation of the object to serialize.
     * @throws IOException if a serialization error occurs.
     */
    public static  <T> byte[] serializeVersionedObject(T object, short version) throws IOException {
        // The version is written first, high byte first. For example, version 1 gives 0x00 0x01
        // followed by the JSON. deserializeVersionedObject depends on this two-byte layout.
        ByteArrayBuilder byteBuilder = new ByteArrayBuilder(getObjectMapper().getFactory()._getBufferRecycler());
        byteBuilder.appendTwoBytes(version);
        getObjectMapper().writeValue(byteBuilder, object);
        return byteBuilder.toByteArray();
    }

    /**
     * Serialize an object and return as byte array. The JSON prefix is added when addPrefix is set and the
     * object is an array or a collection.
     *
     * @param object        target object.
     * @param addPrefix     boolean that indicates if the prefix should be added to arrays and collections.
     * @param <T>           type of the object.
     * @return              byte array.
     * @throws IOException  throws IOException.
     */
    public static <T> byte[] serialize(T object, Boolean addPrefix) throws IOException {
        Preconditions.checkNotNull(object, "cannot serialize a null object.");
        // Maps get no prefix because they are not Collections. addPrefix is unboxed only when the
        // first test is true, and a null addPrefix then throws NullPointerException.
        if ((object.getClass().isArray() || object instanceof Collection) && addPrefix) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PREFIX is six ASCII characters, so its UTF-8 form is six bytes.
            bos.write(PREFIX.getBytes("UTF-8"));
            getObjectMapper().writeValue(bos, object);
            return bos.toByteArray();
        } else {
            return getObjectMapper().writeValueAsBytes(object);
        }
    }

    /**
     * Serialize an object and return as string.
     *
     * @param object        target object.
     * @param <T>           type of the object.
     * @return              serialized object.
     * @throws IOException  throws IOException.
     */
    public static <T> String serializeToString(T object) throws IOException {
        Preconditions.checkNotNull(object, "cannot serialize a null object.");
        return getObjectMapper().writeValueAsString(object);
    }

    /**
     * Deserialize to an object.
     *
     * @param inputStream   source input stream.
     * @param type          target object type as {@link JavaType}.
     * @param <T>           type of the object specified by type.
     * @return              deserialized object.
     * @throws IOException  throws IOException.
     */
    public static <T> T deserialize(InputStream inputStream, JavaType type) throws IOException {
        Preconditions.checkNotNull(inputStream, "Source input stream cannot be null.");
        Preconditions.checkNotNull(type, "target class type cannot be null.");
        return getObjectMapper().readValue(inputStream, type);
    }

    /**
     * Deserialize to an object.
     *
     * @param inputStream   source input stream.
     * @param clazz         target class type.
     * @param <T>           target class type.
     * @return              deserialized object.
     * @throws IOException  throws IOException.
     */
    public static <T> T deserialize(InputStream inputStream, Class<T> clazz) throws IOException {
        Preconditions.checkNotNull(inputStream, "Source input stream cannot be null.");
        Preconditions.checkNotNull(clazz, "target class type cannot be null.");
        return getObjectMapper().readValue(inputStream, clazz);
    }

    /**
     * Deserialize to an object of type T. A type reference is used so generic types can be given.
     *
     * @param jsonBytes     the json bytes formatted as a JsonDocument.
     * @param typeRef       target type reference.
     * @param <T>           Type of the object being returned
     * @return T, deserialized object.
     *
     * @throws IOException  throws IOException.
     */
    public static <T> T deserialize(byte[] jsonBytes, TypeReference<T> typeRef) throws IOException {
        Preconditions.checkNotNull(jsonBytes, "json bytes cannot be null.");
        // Empty input is rejected here with IllegalArgumentException instead of being passed to
        // the mapper.
        Preconditions.checkArgument(jsonBytes.length > 0, "json bytes cannot be 0 length");
        Preconditions.checkNotNull(typeRef, "target class type cannot be null.");
        return getObjectMapper().readValue(jsonBytes, typeRef);
    }

    /**
     * Deserialize to a list of objects of type T.
     *
     * @param jsonBytes     the json bytes formatted as a JsonDocument.
     * @param classz        target class type, the JsonDocument will be deserialized to list of this type.
     * @param <T>           the class type of the list.
     * @return              deserialized object.
     * @throws IOException  throws IOException.
     */
    public static <T> List<T> deserializeToList(byte[] jsonBytes, Class<T> classz) throws IOException {
        Preconditions.checkNotNull(jsonBytes, "json bytes cannot be null.");
        Preconditions.checkArgument(jsonBytes.length > 0, "json bytes cannot be 0 length");
        Preconditions.checkNotNull(classz, "target class type cannot be null.");
        ObjectMapper mapper = getObjectMapper();
        // Generics are erased at runtime, so the element type is built explicitly. List.class
        // alone would give maps instead of classz instances.
        CollectionType ct = mapper.getTypeFactory().constructCollectionType(List.class, classz);
        return mapper.readValue(jsonBytes, ct);
    }

    /**
     * Deserialize to an object of type T.
     *
     * @param jsonBytes     the bytes of the json object
     * @param clazz         target class type.
     * @param <T>           the class type to deserialize into
     * @return              deserialized object.
     * @throws IOException  throws IOException.
     */
    public static <T> T deserialize(byte[] jsonBytes, Class<T> clazz) throws IOException {
        Preconditions.checkNotNull(jsonBytes, "json bytes cannot be null.");
        Preconditions.checkArgument(jsonBytes.length > 0, "json bytes cannot be 0 length");
        Preconditions.checkNotNull(clazz, "target class type cannot be null.");
        return getObjectMapper().readValue(jsonBytes, clazz);
    }

    /**
     * Deserialize bytes to an object with a declared version prefix. This method simply removes the
     * version bytes before the object is deserialized and returned.
     * @param jsonBytes Byte array of the object to deserialize.
     * @param clazz Class type for the object.
     * @param <T> Class type reference.
     * @return Deserialized Object read from jsonBytes
     * @throws IOException thrown in the case of a deserialize error
     */
    public static <T> T deserializeVersionedObject(byte[] jsonBytes, Class<T> clazz) throws IOException {
        // Expects the layout written by serializeVersionedObject: two version bytes, then JSON.
        // Null jsonBytes throws NullPointerException here.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(jsonBytes);

        // skip the two version bytes; the version itself is not used.
        byte [] objectVersion = new byte[2];
        inputStream.read(objectVersion, 0, 2);

        // This is the InputStream overload, so the zero-length check of the byte[] overloads does
        // not apply.
        return deserialize (inputStream, clazz);
    }

    /**
     * Deserialize to an object of type T.
     *
     * @param serializedObject     the json string.
     * @param clazz        target class type.
     * @param <T>           Deserialized class type.
     * @return              deserialized object.
     * @throws IOException  throws IOException.
     */
    public static <T> T deserialize(String serializedObject, Class<T> clazz) throws IOException {
        // Delegates to the byte[] overload, so an empty string fails its length check with
        // IllegalArgumentException, and a null string throws NullPointerException.
        return deserialize(serializedObject.getBytes("UTF-8"), clazz);
    }

    /**
     * Removes a single leading PREFIX if one is present and returns other input unchanged. For
     * example, ")]}',\n[1]" becomes "[1]". Null json throws NullPointerException.
     */
    public static String stripPrefix(String json) {
        if (json.startsWith(PREFIX)) {
            json = json.substring(PREFIX.length());
        }
        return json;
    }

    /**
     * The check outside the lock skips locking once the mapper exists. The second check inside the
     * lock stops two threads from each creating a mapper. The mapper uses default settings.
     */
    private static ObjectMapper getObjectMapper() {
        if (om == null) {
            synchronized(JsonSerializer.class) {
                if (om == null) {
                    om = new ObjectMapper();
                }
            }
        }

        return om;
    }
}
