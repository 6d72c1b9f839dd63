/*
 * A marker interface with no methods, held by SessionSettings and SessionSource.
 */
package com.intellij.ide.store;

public interface ProjectHost {
}
