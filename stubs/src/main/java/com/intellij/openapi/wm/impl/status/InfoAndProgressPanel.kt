// Stand-in for the host IDE platform: the status bar's progress area.
package com.intellij.openapi.wm.impl.status

import com.intellij.openapi.util.Key

object InfoAndProgressPanel {
  /** Set on balloon contents that stand only for progress and are not shown. */
  @JvmField
  val FAKE_BALLOON: Key<Any> = Key.create("fakeBalloon")
}
