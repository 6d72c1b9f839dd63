/*
 * Public marker interface with no methods.
 */
package com.intellij.ide.inproduct.options.model;

public interface HintText {
}
