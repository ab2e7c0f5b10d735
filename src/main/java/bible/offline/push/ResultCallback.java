/*
 * Callback pair that reports a push registration's server reply or error text.
 */
package bible.offline.push;

interface ResultCallback {
    void onSuccess(String message);

    void onFailure(String error);
}
