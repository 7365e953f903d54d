// Stand-in for the Wire runtime's enum interface (obfuscated name "g"): a protobuf enum constant
// and its number on the wire.
package com.squareup.wire;

public interface g {
    int getValue();
}
