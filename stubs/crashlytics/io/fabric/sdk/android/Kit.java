// Stand-in for the crash-reporting service's SDK (Fabric): a kit that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
