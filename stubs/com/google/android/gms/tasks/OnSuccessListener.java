// Stand-in for Google Play services' OnSuccessListener (outside code).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
