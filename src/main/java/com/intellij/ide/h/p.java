/*
 * Public marker interface with no methods.
 */
package com.intellij.ide.h;

public interface p {
}
