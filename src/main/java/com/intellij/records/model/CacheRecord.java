/*
 * Declares no members. ExtensionRef extends this interface, not the same-named one elsewhere.
 */
package com.intellij.records.model;

public interface CacheRecord {
}
