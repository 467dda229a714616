/*
 * Anything that reports a name string.
 */
package com.talrivel.device;

public interface NamedItem {
    String getName();
}
