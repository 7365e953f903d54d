// Stand-in for the Wire runtime's field annotation ProtoField: marks a message field with its
// protobuf tag, wire data type (type), label and, for repeated message fields, the element class
// (messageType).
package com.squareup.wire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoField {
    int tag();

    Message.Datatype type() default Message.Datatype.MESSAGE;

    Message.Label label() default Message.Label.OPTIONAL;

    Class<? extends Message> messageType() default Message.class;
}
