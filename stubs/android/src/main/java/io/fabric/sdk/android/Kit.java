/* Stand-in for the unserved library Fabric (package io.fabric.sdk.android): only the members this app calls. */
package io.fabric.sdk.android;

/** A service that Fabric.with(...) takes; it does nothing of itself. */
public abstract class Kit {
}
