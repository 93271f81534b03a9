// Stand-in for Google Maps (Play services): readies the maps classes; nothing to do here.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}
