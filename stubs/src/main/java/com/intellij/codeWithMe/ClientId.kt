// Stand-in for the host IDE platform: the id of the client the current code works for (thread and coroutine bound).
package com.intellij.codeWithMe

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

data class ClientId(val value: String) {
  companion object {
    private val currentId = ThreadLocal<ClientId?>()

    @JvmField
    val localId: ClientId = ClientId("Host")

    @JvmStatic
    fun getLocalId(): ClientId = localId

    @JvmStatic
    val current: ClientId get() = currentId.get() ?: localId

    @JvmStatic
    val currentOrNull: ClientId? get() = currentId.get()

    @JvmStatic
    val isCurrentlyUnderLocalId: Boolean get() = current == localId

    /** Runs [action] with [clientId] current, restoring the previous id afterwards. */
    @JvmStatic
    fun <T> withClientId(clientId: ClientId?, action: () -> T): T {
      val old = currentId.get()
      currentId.set(clientId)
      try {
        return action()
      }
      finally {
        currentId.set(old)
      }
    }

    internal fun setCurrent(id: ClientId?) = currentId.set(id)

    @JvmStatic
    fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T = withClientId(clientId, action)
  }
}

private class ClientIdElement(private val id: ClientId) : ThreadContextElement<ClientId?> {
  companion object Key : CoroutineContext.Key<ClientIdElement>
  override val key: CoroutineContext.Key<*> get() = Key
  override fun updateThreadContext(context: CoroutineContext): ClientId? = ClientId.currentOrNull.also { ClientId.setCurrent(id) }
  override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId?) = ClientId.setCurrent(oldState)
}

fun ClientId.asContextElement(): CoroutineContext = ClientIdElement(this)
