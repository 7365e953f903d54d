// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the sender of
// listening records that the first commit's LogSender implements (the SDK's names are
// obfuscated): accordion() drops pending records and stops, accordion(record) queues one.
package com.garlemex.sdk.log;

public interface ClassicRock {
    void accordion();

    void accordion(Blues record);
}
