// Stand-in for the host IDE platform: points and rectangles relative to a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point
import java.awt.Rectangle
import javax.swing.SwingUtilities

class RelativePoint(val originalComponent: Component, val originalPoint: Point) {
  val component: Component get() = originalComponent
  val screenPoint: Point get() = Point(originalPoint).also { SwingUtilities.convertPointToScreen(it, originalComponent) }
}

class RelativeRectangle(private val component: Component) {
  fun getRectangleOn(target: Component): Rectangle = SwingUtilities.convertRectangle(component, Rectangle(component.size), target)
}
