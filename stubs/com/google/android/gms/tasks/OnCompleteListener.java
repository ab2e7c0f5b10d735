// Stand-in for the Google Play services interface com.google.android.gms.tasks.OnCompleteListener (not served by any registry here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
