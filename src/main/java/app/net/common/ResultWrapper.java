/*
 * Holds either a result or an ANError, never both set by its factories: the constructor is
 * private, and success and error each pass null for the other field.
 */
package app.net.common;

import com.androidnetworking.error.ANError;

/**
 * A parsed result, or the error that stood in its way.
 */
public class ResultWrapper<T> {
    private final T result;
    private final ANError error;

    private ResultWrapper(T result, ANError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> ResultWrapper<T> success(T result) {
        return new ResultWrapper<>(result, null);
    }

    public static <T> ResultWrapper<T> error(ANError error) {
        return new ResultWrapper<>(null, error);
    }
}
