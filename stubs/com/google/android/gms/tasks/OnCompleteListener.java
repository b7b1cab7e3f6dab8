package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services Task listener of the same name.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
