// Part of the SimpleCropView replacement.
package com.isseiaoki.simplecropview.callback;

public interface Callback {
    void onError(Throwable e);
}
