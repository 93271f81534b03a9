// Stand-in for Google Play services: an API a GoogleApiClient can be built with (here Wearable.API).
package com.google.android.gms.common.api;

public class Api {
}
