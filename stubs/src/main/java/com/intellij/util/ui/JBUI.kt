// Stand-in for the host IDE platform: HiDPI scaling (scale factor 1).
package com.intellij.util.ui

object JBUI {
  @JvmStatic fun scale(i: Int): Int = i
  @JvmStatic fun scale(f: Float): Float = f
}
