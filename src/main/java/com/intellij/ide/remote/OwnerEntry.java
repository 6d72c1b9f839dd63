/*
 * Holds a remote session proxy, an owner, an owner cache and three numeric fields named keyTag,
 * keyMid and keyLow. All of them are final and set once by the constructor.
 */
package com.intellij.ide.remote;

import com.intellij.ide.remote.store.OwnerCache;
import com.intellij.ide.store.Owner;

public class OwnerEntry {
  private final RemoteSessionProxy proxy;
  private final Owner owner;
  private final byte keyTag;
  private final OwnerCache cache;
  private final int keyMid;
  private final int keyLow;

  public OwnerEntry(RemoteSessionProxy proxy, Owner owner, byte keyTag, OwnerCache cache, int keyMid, int keyLow) {
    this.proxy = proxy;
    this.owner = owner;
    this.keyTag = keyTag;
    this.cache = cache;
    this.keyMid = keyMid;
    this.keyLow = keyLow;
  }
}
