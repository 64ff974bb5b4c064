// Stand-in for Google Play services (com.google.android.gms.common.api): its work needs the Play services app on a device.
package com.google.android.gms.common.api;

/** Names one Play services API that a GoogleApiClient connects to. */
public final class Api<O> {
}
