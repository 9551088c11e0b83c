/*
 * Holds one process-wide JSON converter: setService replaces it, and getService creates a
 * Gson-backed converter on first use when none has been set.
 */
package app.util;

import app.net.gson.GsonConverter;
import app.net.interfaces.JsonConverters.JsonConverter;

import com.google.gson.Gson;

public class GsonHolder {

    private static JsonConverter service;

    public static void setService(JsonConverter service) {
        GsonHolder.service = service;
    }

    public static JsonConverter getService() {
        if (service == null) {
            service = new GsonConverter(new Gson());
        }
        return service;
    }
}
