// Stand-in for PaperDB's PaperDbException: thrown when the store can't read or write.
package io.paperdb;

public class PaperDbException extends RuntimeException {
    public PaperDbException(String message) {
        super(message);
    }

    public PaperDbException(String message, Throwable cause) {
        super(message, cause);
    }
}
