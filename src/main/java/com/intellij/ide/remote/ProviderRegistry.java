/*
 * An abstract registry whose subclasses resolve connections, settings, client handles, readiness
 * and session names from a key, given either as one long or as a byte and two ints. The base class
 * itself keeps only a LazyHolder.
 */
package com.intellij.ide.remote;

import com.intellij.ide.buildinfo.ChecksFactory;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;

public abstract class ProviderRegistry {
  private final LazyHolder holder;

  protected ProviderRegistry(byte keyTag, int keyMid, LazyHolder holder, int keyLow) {
    this.holder = holder;
  }

  public static ChecksFactory[] getEntries() {
    return null;
  }

  public abstract ConnectionState getConnection(byte keyTag, int keyMid, int keyLow);

  public abstract SessionSettings getSettings(long key);

  public abstract ClientHandle getClientHandle(long key);

  protected abstract boolean isReady(long key);

  protected abstract void activate(long key);

  protected abstract void deactivate(long key);

  protected abstract boolean isDisposedFlag(byte keyTag, int keyMid, int keyLow);

  public abstract String getSessionName(long key);

  public abstract void dispatch(byte keyTag, int keyMid, int keyLow, SessionListener listener);

  /** The value the holder supplies, as a completed result. */
  public Deferred getDeferredResult(long key) {
    // holder.get() runs again on every call, and its value is wrapped in a Deferred that is
    // already complete, so await returns at once.
    return CompletableDeferredKt.CompletableDeferred(holder.get());
  }

  /**
   * Does nothing here unless a subclass overrides it.
   */
  protected void closeSession(byte keyTag, int keyMid, int keyLow) {
  }
}
