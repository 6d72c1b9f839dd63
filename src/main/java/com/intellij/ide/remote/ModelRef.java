/*
 * Extends the CacheRecord from the records cache package, not the model one.
 */
package com.intellij.ide.remote;

import com.intellij.records.cache.CacheRecord;

public interface ModelRef extends CacheRecord {
}
