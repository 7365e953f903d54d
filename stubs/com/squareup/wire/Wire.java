// Stand-in for the Wire runtime's reader Wire: parses protobuf bytes into a message class whose
// fields carry the ProtoField annotation.
package com.squareup.wire;

import java.io.IOException;

public final class Wire {

    public Wire() {
    }

    public <M extends Message> M parseFrom(byte[] bytes, Class<M> messageClass) throws IOException {
        return WireCodec.decode(bytes, messageClass);
    }
}
