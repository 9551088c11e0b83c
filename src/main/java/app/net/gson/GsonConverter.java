/*
 * Wraps a Gson instance, given at construction, as the network helpers' JsonConverter.
 */
package app.net.gson;

import app.net.interfaces.JsonConverters.JsonConverter;

import com.google.gson.Gson;

/**
 * The JSON converter over a Gson instance.
 */
public class GsonConverter implements JsonConverter {
    private final Gson gson;

    public GsonConverter(Gson gson) {
        this.gson = gson;
    }
}
