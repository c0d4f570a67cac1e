// Stand-in for Fabric's Kit base type (crash reporting not rebuilt): what Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
