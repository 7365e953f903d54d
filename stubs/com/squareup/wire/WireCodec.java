// Part of the stand-in for the Wire runtime (see Message): the protobuf wire format (varints,
// zigzag, fixed32/64, length-delimited strings, bytes and nested messages, repeated and packed
// fields, enums through ProtoEnum), read and written by reflection over the ProtoField annotations.
package com.squareup.wire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

final class WireCodec {

    private static final int VARINT = 0;
    private static final int FIXED64 = 1;
    private static final int LENGTH_DELIMITED = 2;
    private static final int FIXED32 = 5;

    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

    private WireCodec() {
    }

    /** The annotated fields of a message class, in tag order. */
    private static Field[] fields(Class<?> messageClass) {
        Field[] result = FIELDS.get(messageClass);
        if (result == null) {
            List<Field> list = new ArrayList<>();
            for (Field field : messageClass.getDeclaredFields()) {
                if (field.getAnnotation(ProtoField.class) != null) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
            result = list.toArray(new Field[0]);
            Arrays.sort(result, Comparator.comparingInt((Field f) -> f.getAnnotation(ProtoField.class).tag()));
            FIELDS.put(messageClass, result);
        }
        return result;
    }

    /** The element class of a field: the list's element for repeated fields. */
    private static Class<?> elementType(Field field, ProtoField annotation) {
        if (annotation.label() != Message.Label.REPEATED && annotation.label() != Message.Label.PACKED) {
            return field.getType();
        }
        if (annotation.messageType() != Message.class) {
            return annotation.messageType();
        }
        return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }

    // ---- writing

    static byte[] encode(Message message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Field field : fields(message.getClass())) {
                ProtoField annotation = field.getAnnotation(ProtoField.class);
                Object value = field.get(message);
                if (value == null) {
                    continue;
                }
                Message.Datatype type = annotation.type();
                if (value instanceof List) {
                    List<?> list = (List<?>) value;
                    if (annotation.label() == Message.Label.PACKED && !list.isEmpty()) {
                        ByteArrayOutputStream packed = new ByteArrayOutputStream();
                        for (Object element : list) {
                            writeValue(packed, type, element);
                        }
                        writeVarint(out, ((long) annotation.tag() << 3) | LENGTH_DELIMITED);
                        writeVarint(out, packed.size());
                        packed.writeTo(out);
                    } else {
                        for (Object element : list) {
                            writeVarint(out, ((long) annotation.tag() << 3) | wireType(type));
                            writeValue(out, type, element);
                        }
                    }
                } else {
                    writeVarint(out, ((long) annotation.tag() << 3) | wireType(type));
                    writeValue(out, type, value);
                }
            }
        } catch (IllegalAccessException | IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int wireType(Message.Datatype type) {
        switch (type) {
            case FIXED64: case SFIXED64: case DOUBLE:
                return FIXED64;
            case FIXED32: case SFIXED32: case FLOAT:
                return FIXED32;
            case STRING: case BYTES: case MESSAGE:
                return LENGTH_DELIMITED;
            default:
                return VARINT;
        }
    }

    private static void writeValue(ByteArrayOutputStream out, Message.Datatype type, Object value)
            throws IOException {
        switch (type) {
            case INT32:
                writeVarint(out, (Integer) value);
                break;
            case UINT32:
                writeVarint(out, ((Integer) value) & 0xFFFFFFFFL);
                break;
            case SINT32: {
                int n = (Integer) value;
                writeVarint(out, ((n << 1) ^ (n >> 31)) & 0xFFFFFFFFL);
                break;
            }
            case INT64: case UINT64:
                writeVarint(out, (Long) value);
                break;
            case SINT64: {
                long n = (Long) value;
                writeVarint(out, (n << 1) ^ (n >> 63));
                break;
            }
            case BOOL:
                out.write((Boolean) value ? 1 : 0);
                break;
            case ENUM:
                writeVarint(out, ((ProtoEnum) value).getValue());
                break;
            case FIXED32: case SFIXED32:
                writeFixed(out, (Integer) value, 4);
                break;
            case FLOAT:
                writeFixed(out, Float.floatToIntBits((Float) value), 4);
                break;
            case FIXED64: case SFIXED64:
                writeFixed(out, (Long) value, 8);
                break;
            case DOUBLE:
                writeFixed(out, Double.doubleToLongBits((Double) value), 8);
                break;
            case STRING:
                writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case BYTES:
                writeBytes(out, ((ByteString) value).toByteArray());
                break;
            default:
                writeBytes(out, encode((Message) value));
        }
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void writeFixed(ByteArrayOutputStream out, long value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) throws IOException {
        writeVarint(out, bytes.length);
        out.write(bytes);
    }

    // ---- reading

    private static final class Input {
        final byte[] bytes;
        int pos;
        final int limit;

        Input(byte[] bytes, int pos, int limit) {
            this.bytes = bytes;
            this.pos = pos;
            this.limit = limit;
        }

        long varint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                byte b = next();
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("Malformed varint");
        }

        long fixed(int size) throws IOException {
            long result = 0;
            for (int i = 0; i < size; i++) {
                result |= (long) (next() & 0xFF) << (8 * i);
            }
            return result;
        }

        Input sub() throws IOException {
            int length = (int) varint();
            if (length < 0 || pos + length > limit) {
                throw new IOException("Truncated message");
            }
            Input in = new Input(bytes, pos, pos + length);
            pos += length;
            return in;
        }

        byte next() throws IOException {
            if (pos >= limit) {
                throw new IOException("Truncated message");
            }
            return bytes[pos++];
        }
    }

    static <M extends Message> M decode(byte[] bytes, Class<M> messageClass) throws IOException {
        return read(new Input(bytes, 0, bytes.length), messageClass);
    }

    @SuppressWarnings("unchecked")
    private static <M extends Message> M read(Input in, Class<M> messageClass) throws IOException {
        try {
            Map<Integer, Field> byTag = new HashMap<>();
            for (Field field : fields(messageClass)) {
                byTag.put(field.getAnnotation(ProtoField.class).tag(), field);
            }
            Map<Field, Object> values = new HashMap<>();
            while (in.pos < in.limit) {
                long key = in.varint();
                int tag = (int) (key >>> 3);
                int wire = (int) (key & 7);
                Field field = byTag.get(tag);
                if (field == null) {
                    // A field whose tag this message class lacks is skipped and its bytes are
                    // lost, so decoding and then encoding drops it. The Wire runtime instead keeps
                    // such data as unknown fields on the message and writes it back out.
                    skip(in, wire);
                    continue;
                }
                ProtoField annotation = field.getAnnotation(ProtoField.class);
                Class<?> type = elementType(field, annotation);
                boolean repeated = List.class.isAssignableFrom(field.getType());
                if (repeated && wire == LENGTH_DELIMITED && wireType(annotation.type()) != LENGTH_DELIMITED) {
                    // A packed run of scalars.
                    Input packed = in.sub();
                    while (packed.pos < packed.limit) {
                        add(values, field, readValue(packed, annotation.type(), type));
                    }
                } else {
                    Object value = readValue(in, annotation.type(), type);
                    if (repeated) {
                        add(values, field, value);
                    } else if (value != null) {
                        values.put(field, value);
                    }
                }
            }
            Class<?> builderClass = Class.forName(messageClass.getName() + "$Builder", true,
                    messageClass.getClassLoader());
            java.lang.reflect.Constructor<?> constructor = builderClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Message.Builder<M> builder = (Message.Builder<M>) constructor.newInstance();
            for (Map.Entry<Field, Object> entry : values.entrySet()) {
                Field target = builderClass.getDeclaredField(entry.getKey().getName());
                target.setAccessible(true);
                target.set(builder, entry.getValue());
            }
            return builder.build();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot build " + messageClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void add(Map<Field, Object> values, Field field, Object value) {
        if (value == null) {
            return;
        }
        List<Object> list = (List<Object>) values.get(field);
        if (list == null) {
            list = new ArrayList<>();
            values.put(field, list);
        }
        list.add(value);
    }

    @SuppressWarnings("unchecked")
    private static Object readValue(Input in, Message.Datatype datatype, Class<?> type)
            throws IOException {
        switch (datatype) {
            case INT32: case UINT32:
                return (int) in.varint();
            case SINT32: {
                int n = (int) in.varint();
                return (n >>> 1) ^ -(n & 1);
            }
            case INT64: case UINT64:
                return in.varint();
            case SINT64: {
                long n = in.varint();
                return (n >>> 1) ^ -(n & 1);
            }
            case BOOL:
                return in.varint() != 0;
            case ENUM: {
                // Here an enum number with no matching constant gives null and disappears from the
                // message. The Wire runtime keeps such a number as an unknown varint field.
                int number = (int) in.varint();
                for (Object constant : type.getEnumConstants()) {
                    if (((ProtoEnum) constant).getValue() == number) {
                        return constant;
                    }
                }
                // A number this enum doesn't know is dropped, as an unknown field would be.
                return null;
            }
            case FIXED32: case SFIXED32:
                return (int) in.fixed(4);
            case FLOAT:
                return Float.intBitsToFloat((int) in.fixed(4));
            case FIXED64: case SFIXED64:
                return in.fixed(8);
            case DOUBLE:
                return Double.longBitsToDouble(in.fixed(8));
            case STRING: {
                Input s = in.sub();
                return new String(s.bytes, s.pos, s.limit - s.pos, StandardCharsets.UTF_8);
            }
            case BYTES: {
                Input s = in.sub();
                return ByteString.of(Arrays.copyOfRange(s.bytes, s.pos, s.limit));
            }
            default:
                // In this stub, nested messages recurse with no depth limit. The Wire runtime's
                // reader stops with an IOException once nesting passes a fixed recursion limit.
                return read(in.sub(), (Class<? extends Message>) type);
        }
    }

    private static void skip(Input in, int wire) throws IOException {
        switch (wire) {
            case VARINT:
                in.varint();
                break;
            case FIXED64:
                in.fixed(8);
                break;
            case LENGTH_DELIMITED:
                in.sub();
                break;
            case FIXED32:
                in.fixed(4);
                break;
            default:
                // In this stub, protobuf wire types 3 and 4 (start group and end group) stop the
                // parse with an IOException. The Wire runtime skips over groups instead.
                throw new IOException("Unsupported wire type " + wire);
        }
    }

    static String describe(Message message) {
        StringBuilder sb = new StringBuilder(message.getClass().getSimpleName()).append('{');
        String separator = "";
        try {
            for (Field field : fields(message.getClass())) {
                Object value = field.get(message);
                if (value != null) {
                    sb.append(separator).append(field.getName()).append('=').append(value);
                    separator = ", ";
                }
            }
        } catch (IllegalAccessException e) {
            sb.append(e);
        }
        return sb.append('}').toString();
    }
}
