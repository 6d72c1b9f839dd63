// Stand-in for the host IDE platform: a pointer that survives changes and gives its object back.
package com.intellij.model

interface Pointer<out T> {
  fun dereference(): T?
}
