/*
 * CacheEntry holding a project host store, a from and a to date, and sub, main and backup path
 * strings, all final and set once at construction.
 */
package com.intellij.ide.remote;

import com.intellij.ide.store.ProjectHost;
import java.util.Date;

public class CacheStore implements CacheEntry {
  private final ProjectHost store;
  private final Date from;
  private final Date to;
  private final String subPath;
  private final String path;
  private final String backupPath;

  public CacheStore(ProjectHost store, Date from, Date to, long key, String subPath, String path, String backupPath) {
    this.store = store;
    this.from = from;
    this.to = to;
    this.subPath = subPath;
    this.path = path;
    this.backupPath = backupPath;
  }
}
