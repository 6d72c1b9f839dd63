// Stand-in for the host IDE platform: lifetimes and disposables bridged.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

/** A disposable disposed when this lifetime ends. */
fun Lifetime.createNestedDisposable(debugName: String = "lifetimeToDisposable"): Disposable {
  val disposable = Disposer.newDisposable(debugName)
  onTermination { Disposer.dispose(disposable) }
  return disposable
}

/** A lifetime that ends when this disposable is disposed. */
fun Disposable.defineNestedLifetime(): com.jetbrains.rd.util.lifetime.LifetimeDefinition {
  val definition = com.jetbrains.rd.util.lifetime.LifetimeDefinition()
  Disposer.register(this) { definition.terminate() }
  return definition
}
