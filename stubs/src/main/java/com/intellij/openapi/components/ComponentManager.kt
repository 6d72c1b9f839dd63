// Stand-in for the host IDE platform: the service container of the application and of each project.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginDescriptors
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level = []) {
  enum class Level { APP, PROJECT }
}

interface ComponentManager : com.intellij.openapi.util.UserDataHolder, Disposable {
  fun <T : Any> getService(serviceClass: Class<T>): T?
  val messageBus: MessageBus
  fun isDisposed(): Boolean
}

/** Builds the services registered in plugin.xml (or light `@Service` classes) on first request. */
/** A client session's container ([clientServices]) builds only the services registered with a `client` attribute. */
abstract class ComponentManagerImpl(private val level: Service.Level, parentBus: MessageBus?, private val clientServices: Boolean = false) : UserDataHolderBase(), ComponentManager {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private var disposed = false
  override val messageBus: MessageBus = MessageBus(this, parentBus)
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  override fun isDisposed(): Boolean = disposed

  override fun dispose() {
    disposed = true
    coroutineScope.cancel()
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getService(serviceClass: Class<T>): T? {
    services[serviceClass]?.let { return it as T }
    synchronized(this) {
      services[serviceClass]?.let { return it as T }
      val impl = implementationOf(serviceClass) ?: return null
      val instance = instantiate(impl)
      services[serviceClass] = instance
      if (instance is Disposable) Disposer.register(this, instance)
      return instance as T
    }
  }

  fun serviceIfCreated(serviceClass: Class<*>): Any? = services[serviceClass]

  private fun implementationOf(serviceClass: Class<*>): Class<*>? {
    val tag = if (level == Service.Level.APP) "com.intellij.applicationService" else "com.intellij.projectService"
    PluginDescriptors.extensions[tag]?.firstOrNull { (it["serviceInterface"] ?: it["serviceImplementation"]) == serviceClass.name && (it["client"] != null) == clientServices }
      ?.let { return PluginDescriptors.loadClass(it["serviceImplementation"]!!) }
    val annotation = serviceClass.getAnnotation(Service::class.java) ?: return null
    return serviceClass.takeIf { annotation.value.isEmpty() || level in annotation.value }
  }

  /** Passes this container, its coroutine scope, or both, to the constructor that takes them. */
  fun instantiate(impl: Class<*>): Any {
    val ctor = impl.declaredConstructors.minByOrNull { it.parameterCount }.let { first ->
      impl.declaredConstructors.filter { c -> c.parameterTypes.all { it.isInstance(this) || it == CoroutineScope::class.java } }
        .maxByOrNull { it.parameterCount } ?: first!!
    }
    ctor.isAccessible = true
    // Every service built here shares the container's single coroutine scope, whereas the platform
    // hands each service its own child scope.
    return ctor.newInstance(*ctor.parameterTypes.map { if (it == CoroutineScope::class.java) coroutineScope else this }.toTypedArray())
  }
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service()

inline fun <reified T : Any> serviceOrNull(): T? = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T =
  getService(T::class.java) ?: throw serviceNotFoundError(this, T::class.java)

inline fun <reified T : Any> ComponentManager.serviceOrNull(): T? = getService(T::class.java)

/**
 * Builds the service at once on the calling thread and never suspends, unlike the platform's
 * version, which may suspend while the service is created.
 */
suspend inline fun <reified T : Any> serviceAsync(): T = service()

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service()

fun serviceNotFoundError(componentManager: ComponentManager, key: Class<*>): Throwable =
  IllegalStateException("Cannot find service ${key.name} in $componentManager")
