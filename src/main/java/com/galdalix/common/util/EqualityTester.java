package com.galdalix.common.util;

/** Tester for equality. */

public interface EqualityTester
{
    /**
     * Lets callers supply their own equality instead of relying on Object.equals.
     */
    boolean matches(Object a, Object b);
}
