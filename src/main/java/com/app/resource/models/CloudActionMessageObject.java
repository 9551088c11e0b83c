/*
 * Carries the result of one cloud save back to its caller: a success flag, a message for the user
 * and the file's cloud id. Callers build it with chained calls such as new
 * CloudActionMessageObject().success(true).message(text).id(fileId) and read it through the
 * getters.
 */
package com.app.resource.models;

/**
 * Outcome of a cloud save made by the text editor helpers: whether it worked, the message to
 * show, and the id the cloud gave the file. The setters return this so they can be chained.
 */
public class CloudActionMessageObject {
    /**
     * False until success(true) is called, so a freshly built object reads as a failure.
     */
    private boolean success;
    private String message;
    private String id;

    public CloudActionMessageObject() {
    }

    public CloudActionMessageObject success(boolean success) {
        this.success = success;
        return this;
    }

    public CloudActionMessageObject message(String message) {
        this.message = message;
        return this;
    }

    public CloudActionMessageObject id(String id) {
        this.id = id;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null until id(String) is called, which the helpers do only on success.
     */
    public String getId() {
        return id;
    }
}
