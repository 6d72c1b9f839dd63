/*
 * Pairs a ProjectHost with a key split into a byte and two ints, the same split ProviderRegistry
 * uses.
 */
package com.intellij.ide.remote;

public class SessionSettings {
  private final ProjectHost host;
  private final byte keyTag;
  private final int keyMid;
  private final int keyLow;

  public SessionSettings(ProjectHost host, byte keyTag, int keyMid, int keyLow) {
    this.host = host;
    this.keyTag = keyTag;
    this.keyMid = keyMid;
    this.keyLow = keyLow;
  }
}
