// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): an entity that
// a player wrapper plays (a track).
package com.garlemex.sdk.model;

public interface PlayableEntity {
    long getId();
}
