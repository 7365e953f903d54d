// Stand-in for Fabric's kit base class (io.fabric.sdk.android.Kit), which no Maven Central package
// serves: only the type that Fabric.with takes, so that Crashlytics can be handed to it.
package io.fabric.sdk.android;

public abstract class Kit {
}
