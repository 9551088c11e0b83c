/*
 * Single-method callback that receives a string token as its result.
 */
package app.cloud;

public interface ResultListener {
    void onResult(String token);
}
