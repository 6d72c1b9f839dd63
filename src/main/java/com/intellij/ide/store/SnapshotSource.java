/*
 * An interface for making cache records, entries and matchers and for reading limits, stores and
 * dates. Four of its methods take the same triple of a byte kind, an int length and an int offset.
 */
package com.intellij.ide.store;

import com.intellij.ide.remote.CacheEntry;
import com.intellij.ide.remote.EntryData;
import com.intellij.records.cache.CacheRecord;
import java.util.Date;

public interface SnapshotSource {
  boolean isEnabled(byte kind, int length, int offset);

  CacheRecord createRecord(byte kind, int length, String name, int offset);

  /**
   * Takes file metadata such as path, size, rights, modification time in milliseconds, owner,
   * group and link target.
   */
  EntryData createEntry(String path, long size, String rights, long modificationTimeMs, String owner, int group,
                        String fileName, String link, String version);

  ChecksFactory createMatcher();

  CacheEntry getEntry(byte kind, int length, int offset);

  int getLimit(long defaultValue);

  ProjectHost getStore(long defaultValue);

  Date getDate(byte kind, int length, int offset);
}
