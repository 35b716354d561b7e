// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (not served by any registry):
// the base type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {

    /** Called once by Fabric.with with the application context. */
    protected void onInit(android.content.Context context) {
    }
}
