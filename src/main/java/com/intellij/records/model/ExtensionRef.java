/*
 * Adds no members, so its implementers are also this package's CacheRecord.
 */
package com.intellij.records.model;

public interface ExtensionRef extends CacheRecord {
}
