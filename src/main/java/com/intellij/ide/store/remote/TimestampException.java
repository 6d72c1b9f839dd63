/*
 * A checked exception whose message is the date as text, or "null".
 */
package com.intellij.ide.store.remote;

import java.util.Date;

public class TimestampException extends Exception {
  public TimestampException(long key, Date date) {
    super(String.valueOf(date));
  }
}
