/*
 * A CacheRecord holding a name, a value and a from/to pair of dates.
 */
package com.intellij.ide.remote;

import com.intellij.records.cache.CacheRecord;
import java.util.Date;

public class RecordItem implements CacheRecord {
  private final String name;
  private final String value;
  /**
   * from and to keep the Date objects passed in, not copies of them.
   */
  private final Date from;
  private final Date to;

  public RecordItem(String name, String value, long key, Date from, Date to) {
    this.name = name;
    this.value = value;
    this.from = from;
    this.to = to;
  }
}
