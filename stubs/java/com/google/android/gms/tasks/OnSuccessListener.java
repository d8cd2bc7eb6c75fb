/* Stand-in (stubs/) for Google Play services tasks. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
