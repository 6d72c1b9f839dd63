// Stand-in for the host IDE platform: a point anchored to a side or corner of a component.
package com.intellij.ui.awt

object AnchoredPoint {
  enum class Anchor { TOP_LEFT, TOP, TOP_RIGHT, LEFT, CENTER, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT }
}
