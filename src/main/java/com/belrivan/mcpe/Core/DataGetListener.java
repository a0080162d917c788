/*
 * Callback that hands one ready result of type T to its caller.
 */
package com.belrivan.mcpe.Core;

public interface DataGetListener<T> {
    void onDataGet(T data);
}
