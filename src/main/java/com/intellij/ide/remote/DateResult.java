/*
 * Exception whose message is String.valueOf(date), so a null date reads "null".
 */
package com.intellij.ide.remote;

import java.util.Date;

public class DateResult extends Exception {
  public DateResult(long key, Date date) {
    super(String.valueOf(date));
  }
}
