/*
 * A predicate over cache records: matches tells whether a given record passes.
 */
package com.intellij.ide.store;

import com.intellij.records.cache.CacheRecord;

public interface ChecksFactory {
  boolean matches(CacheRecord target);
}
