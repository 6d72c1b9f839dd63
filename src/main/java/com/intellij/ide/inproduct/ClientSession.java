/*
 * ClientHandle that keeps the PlatformInfo it was built with, and declares no methods of its own.
 */
package com.intellij.ide.inproduct;

import com.intellij.ide.remote.ClientHandle;
import com.intellij.ide.store.PlatformInfo;

public class ClientSession implements ClientHandle {
  private final PlatformInfo platform;

  public ClientSession(PlatformInfo platform, byte keyTag, int keyMid, int keyLow) {
    this.platform = platform;
  }
}
