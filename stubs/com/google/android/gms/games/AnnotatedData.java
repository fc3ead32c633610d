/*
 * Stand-in for Play Games' annotated data (a game's server, which can't be had here): data loaded
 * from the server.
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
