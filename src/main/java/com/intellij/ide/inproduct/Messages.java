/*
 * Formats with MessageFormat, using the key itself as the pattern, so "{0} users" with 3 gives "3
 * users".
 */
package com.intellij.ide.inproduct;

import java.text.MessageFormat;

public final class Messages {
  public static String message(String key, long seed, Object[] params) {
    return MessageFormat.format(key, params);
  }
}
