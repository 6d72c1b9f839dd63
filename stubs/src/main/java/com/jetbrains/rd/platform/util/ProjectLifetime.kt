// Stand-in for the host IDE platform: the lifetime of a project.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

private val LIFETIME_KEY = Key.create<LifetimeDefinition>("project.lifetime")

/** Ends when the project is disposed. */
val Project.lifetime: Lifetime
  get() = synchronized(this) {
    getUserData(LIFETIME_KEY) ?: LifetimeDefinition().also { definition ->
      putUserData(LIFETIME_KEY, definition)
      Disposer.register(this) { definition.terminate() }
    }
  }
