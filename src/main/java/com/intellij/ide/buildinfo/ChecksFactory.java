/*
 * Marker interface with no methods.
 */
package com.intellij.ide.buildinfo;

public interface ChecksFactory {
}
