/*
 * Single-method callback with no argument and no result, usable as a lambda.
 */
package contract;

public interface VoidCallback {
    void onReady();
}
