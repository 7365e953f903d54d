// Stand-in for the Wire runtime's field annotation (obfuscated name "h"): marks a message field
// with its protobuf tag (a), wire data type (b), label (c) and, for repeated message fields, the
// element class (d).
package com.squareup.wire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface h {
    int a();

    Message.Datatype b() default Message.Datatype.MESSAGE;

    Message.Label c() default Message.Label.OPTIONAL;

    Class<? extends Message> d() default Message.class;
}
