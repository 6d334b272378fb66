/* Stand-in for the unserved library Crashlytics (package com.crashlytics.android): only the members this app calls. No crash report is sent. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-reporting kit handed to Fabric.with(...); here it reports nothing. */
public class Crashlytics extends Kit {
}
