// Stand-in for the Wire runtime's enum interface ProtoEnum: a protobuf enum constant and its
// number on the wire.
package com.squareup.wire;

public interface ProtoEnum {
    int getValue();
}
