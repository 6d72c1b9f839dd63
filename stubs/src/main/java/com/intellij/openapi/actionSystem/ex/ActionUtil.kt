// Stand-in for the host IDE platform: action helpers and their presentation keys.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Key

object ActionUtil {
  /** Actions shown inline next to an item, kept in its presentation. */
  @JvmField
  val INLINE_ACTIONS: Key<List<AnAction>> = Key.create("INLINE_ACTIONS")
}
