/*
 * Public marker interface with no methods.
 */
package com.intellij.ide.inproduct;

public interface U {
}
