// Stand-in for the host IDE platform: collection helpers.
package com.intellij.util.containers

import java.util.Collections
import java.util.WeakHashMap

object ContainerUtil {
  /** A set whose elements are held weakly. */
  @JvmStatic
  fun <T> createWeakSet(): MutableSet<T> = Collections.newSetFromMap(Collections.synchronizedMap(WeakHashMap<T, Boolean>()))
}
