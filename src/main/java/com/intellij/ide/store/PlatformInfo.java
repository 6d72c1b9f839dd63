/*
 * Holds a host name; controlFlag always returns zero here.
 */
package com.intellij.ide.store;

public final class PlatformInfo {
  private final String hostName;

  public PlatformInfo(long key, String hostName) {
    this.hostName = hostName;
  }

  public static int controlFlag() {
    return 0;
  }
}
