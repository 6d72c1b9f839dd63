// Stand-in for the host IDE platform: Disposable.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()

  interface Parent : Disposable {
    fun beforeTreeDispose()
  }
}
