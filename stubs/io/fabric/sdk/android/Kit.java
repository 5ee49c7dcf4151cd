// Stand-in for Fabric's Kit: a service (here Crashlytics) that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
