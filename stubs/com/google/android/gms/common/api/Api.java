// Stand-in for Google Play services' com.google.android.gms.common.api.Api: the API that a
// GoogleApiClient is built with; the in-process data layer has only the Wearable one.
package com.google.android.gms.common.api;

public final class Api {
}
