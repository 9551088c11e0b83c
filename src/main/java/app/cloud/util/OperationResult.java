/*
 * Pairs a success flag with a message for the user; both are set once in the constructor and only
 * read after that.
 */
package app.cloud.util;

/**
 * Outcome of one file operation: whether it succeeded and the message to show the user.
 */
public class OperationResult {
    private final boolean success;
    private final String message;

    public OperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
