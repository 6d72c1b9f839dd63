// Stand-in for the host IDE platform: where and how saved component states are stored.
package com.intellij.openapi.components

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
