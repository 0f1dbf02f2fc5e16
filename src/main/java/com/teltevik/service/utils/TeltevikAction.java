package com.teltevik.service.utils;

/**
 * A callback that receives one value.
 */
public interface TeltevikAction<T> {
    void call(T input);
}
