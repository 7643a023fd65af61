package com.belronor.android.framework.utils;

/**
 * Mutable holder, so anonymous listeners and actions can hand a value back through a final local.
 */
public class TypedWrapper<T> {
    public T v;
}
