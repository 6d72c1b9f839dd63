// Stand-in for the host IDE platform: components whose state the host saves and loads.
package com.intellij.openapi.components

interface PersistentStateComponent<T : Any> {
  fun getState(): T?
  fun loadState(state: T)
}

enum class RoamingType { DEFAULT, PER_OS, DISABLED }

object StoragePathMacros {
  const val WORKSPACE_FILE = "\$WORKSPACE_FILE\$"
  const val CACHE_FILE = "\$CACHE_FILE\$"
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class State(val name: String, val storages: Array<Storage> = [])

@Retention(AnnotationRetention.RUNTIME)
annotation class Storage(val value: String = "", val roamingType: RoamingType = RoamingType.DEFAULT)
