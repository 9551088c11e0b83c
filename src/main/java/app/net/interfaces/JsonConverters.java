/*
 * Groups the JsonConverter interface, which declares no methods of its own.
 */
package app.net.interfaces;

/**
 * Converters between JSON and objects used by the network helpers.
 */
public interface JsonConverters {

    interface JsonConverter {
    }
}
