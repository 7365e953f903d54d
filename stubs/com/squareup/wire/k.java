// Stand-in for the Wire runtime's reader (obfuscated name "k"): parses protobuf bytes into a
// message class whose fields carry the h annotation.
package com.squareup.wire;

import java.io.IOException;

public final class k {

    public k() {
    }

    public <M extends Message> M a(byte[] bytes, Class<M> messageClass) throws IOException {
        return WireCodec.decode(bytes, messageClass);
    }
}
