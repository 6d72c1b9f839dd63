/*
 * One test over a cache record, answering true or false.
 */
package com.intellij.ide.buildinfo;

import com.intellij.records.model.CacheRecord;

public interface RecordChecker {
  boolean check(CacheRecord record);
}
