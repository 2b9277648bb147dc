// Stands in for the platform's internal Predicate interface, which the device-cloud SDK's setup calls take.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
