package com.calrevel.mobiledialer.db;

import android.net.Uri;

/**
 * The one-row status flag table "plan_list", served by DBProvider.
 */
public final class PlanListProvider {

    public static final Uri CONTENT_URI = DBProvider.uriFor("plan_list");

    private PlanListProvider() {
    }
}
