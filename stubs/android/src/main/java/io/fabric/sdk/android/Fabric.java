/* Stand-in for the unserved library Fabric (package io.fabric.sdk.android): only the members this app calls. Nothing is sent anywhere. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One instance per process that keeps the kits it is given; it reports nothing. */
public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        singleton.kits.addAll(Arrays.asList(kits));
        return singleton;
    }
}
