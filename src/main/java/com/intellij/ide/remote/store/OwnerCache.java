/*
 * Ties an Owner and a client id to a cache directory; all three are fixed at construction.
 */
package com.intellij.ide.remote.store;

import com.intellij.ide.store.Owner;
import java.io.File;

public class OwnerCache {
  private final Owner owner;
  private final String clientId;
  private final File cacheDir;

  public OwnerCache(Owner owner, String clientId, long key, File cacheDir) {
    this.owner = owner;
    this.clientId = clientId;
    this.cacheDir = cacheDir;
  }
}
