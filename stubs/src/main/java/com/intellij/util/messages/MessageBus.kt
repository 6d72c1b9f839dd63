// Stand-in for the host IDE platform: topics and a message bus delivering to subscribers.
package com.intellij.util.messages

import com.intellij.ide.plugins.PluginDescriptors
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Delivers each published call synchronously in the publishing thread, gathering receivers anew on
 * every call from plugin.xml listeners and live subscriptions along the topic's broadcast
 * direction.
 */
class Topic<L : Any> @JvmOverloads constructor(
  val displayName: String,
  val listenerClass: Class<L>,
  val broadcastDirection: BroadcastDirection = BroadcastDirection.TO_CHILDREN,
) {
  constructor(listenerClass: Class<L>, broadcastDirection: BroadcastDirection) : this(listenerClass.simpleName, listenerClass, broadcastDirection)
  constructor(listenerClass: Class<L>) : this(listenerClass.simpleName, listenerClass)

  enum class BroadcastDirection { TO_CHILDREN, NONE, TO_PARENT, TO_DIRECT_CHILDREN }

  @Retention(AnnotationRetention.RUNTIME)
  annotation class AppLevel

  @Retention(AnnotationRetention.RUNTIME)
  annotation class ProjectLevel

  companion object {
    @JvmStatic
    fun <L : Any> create(displayName: String, listenerClass: Class<L>): Topic<L> = Topic(displayName, listenerClass)
  }
}

class MessageBus(private val owner: ComponentManager, val parent: MessageBus?) {
  private val children = CopyOnWriteArrayList<MessageBus>()
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
  private val declared = HashMap<Topic<*>, List<Any>>()

  init {
    parent?.children?.add(this)
  }

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  fun simpleConnect(): SimpleMessageBusConnection = connect()

  fun connect(parentDisposable: Disposable): MessageBusConnection = connect().also { Disposer.register(parentDisposable, it) }

  fun connect(scope: kotlinx.coroutines.CoroutineScope): MessageBusConnection =
    connect().also { c -> scope.coroutineContext[kotlinx.coroutines.Job]?.invokeOnCompletion { c.disconnect() } }

  fun isDisposed(): Boolean = owner.isDisposed()

  internal fun subscribe(topic: Topic<*>, handler: Any) { subscribers.add(topic to handler) }

  /**
   * Drops every subscription of this handler on this bus, on any topic and from any connection,
   * whereas the platform removes only the disconnecting connection's own subscriptions.
   */
  internal fun unsubscribe(handler: Any) { subscribers.removeIf { it.second === handler } }

  /** Listeners that plugin.xml declares for the topic's listener class, built once per bus. */
  private fun declaredListeners(topic: Topic<*>): List<Any> = synchronized(declared) {
    declared.getOrPut(topic) {
      val entries = if (parent == null) PluginDescriptors.applicationListeners else PluginDescriptors.projectListeners
      entries.filter { it["topic"] == topic.listenerClass.name }
        .mapNotNull { entry ->
          // a listener whose class fails to load is logged and left out; the others still receive
          runCatching { (owner as ComponentManagerImpl).instantiate(PluginDescriptors.loadClass(entry["class"]!!)) }
            .onFailure { com.intellij.openapi.diagnostic.Logger.getInstance(MessageBus::class.java).error("Listener ${entry["class"]} failed", it) }
            .getOrNull()
        }
    }
  }

  private fun receivers(topic: Topic<*>): List<Any> {
    val own = declaredListeners(topic) + subscribers.filter { it.first == topic }.map { it.second }
    return when (topic.broadcastDirection) {
      Topic.BroadcastDirection.TO_CHILDREN -> own + children.flatMap { it.receivers(topic) }
      Topic.BroadcastDirection.TO_DIRECT_CHILDREN -> own + children.flatMap { it.declaredListeners(topic) + it.subscribers.filter { s -> s.first == topic }.map { s -> s.second } }
      Topic.BroadcastDirection.TO_PARENT -> own + (parent?.receivers(topic) ?: emptyList())
      Topic.BroadcastDirection.NONE -> own
    }
  }

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      when (method.name) {
        "equals" -> return@newProxyInstance proxy === args?.get(0)
        "hashCode" -> return@newProxyInstance System.identityHashCode(proxy)
        "toString" -> return@newProxyInstance "publisher(${topic.displayName})"
      }
      // The first listener that throws stops delivery to the rest, whereas the platform bus keeps
      // delivering and rethrows the collected failures afterwards.
      for (receiver in receivers(topic)) {
        try {
          method.invoke(receiver, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }
      null
    } as L
}

class MessageBusConnection(private val bus: MessageBus) : Disposable {
  private val handlers = mutableListOf<Any>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    handlers.add(handler)
    bus.subscribe(topic, handler)
  }

  fun disconnect() = Disposer.dispose(this)

  override fun dispose() {
    handlers.forEach { bus.unsubscribe(it) }
    handlers.clear()
  }
}

typealias SimpleMessageBusConnection = MessageBusConnection
