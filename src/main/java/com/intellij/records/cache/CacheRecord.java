/*
 * Declares no members, so it only names a common type.
 */
package com.intellij.records.cache;

public interface CacheRecord {
}
