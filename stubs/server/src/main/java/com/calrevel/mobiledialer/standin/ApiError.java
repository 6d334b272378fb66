// Part of the stand-in for the app's backend (stubs/server): a refused request, answered as HTTP <status> {"error": message}.
package com.calrevel.mobiledialer.standin;

import com.google.gson.JsonObject;

public class ApiError extends RuntimeException {
    public final int status;
    /** The reply body: {"error": message} plus any extra keys. */
    public final JsonObject body = new JsonObject();

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
        body.addProperty("error", message);
    }

    public ApiError with(String key, String value) {
        body.addProperty(key, value);
        return this;
    }
}
