/*
 * Public marker interface with no methods.
 */
package com.intellij.ide.h.H;

public interface sm {
}
