// Stand-in for the host IDE platform: Swing helpers (listener adapters, scroll panes, clicks, popup menus, tree speed search, colors).
package com.intellij.ui

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.components.JBScrollPane
import java.awt.Color
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

abstract class AncestorListenerAdapter : AncestorListener {
  override fun ancestorAdded(event: AncestorEvent?) {}
  override fun ancestorRemoved(event: AncestorEvent?) {}
  override fun ancestorMoved(event: AncestorEvent?) {}
}

object ScrollPaneFactory {
  @JvmStatic fun createScrollPane(view: Component?): JScrollPane = JBScrollPane(view)

  @JvmStatic fun createScrollPane(view: Component?, withoutBorder: Boolean): JScrollPane =
    JBScrollPane(view).apply { if (withoutBorder) border = null }
}

/** Counts the clicks of one button press series and hands them on. */
abstract class ClickListener {
  abstract fun onClick(event: MouseEvent, clickCount: Int): Boolean

  /** A click made by code, not by the mouse. */
  class SyntheticClickEvent(source: Component, `when`: Long, modifiers: Int, x: Int, y: Int, clickCount: Int, popupTrigger: Boolean, button: Int) :
    MouseEvent(source, MOUSE_CLICKED, `when`, modifiers, x, y, clickCount, popupTrigger, button)

  fun installOn(c: Component) = c.addMouseListener(object : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
      if (onClick(e, e.clickCount)) e.consume()
    }
  })
}

object PopupHandler {
  /** Shows the actions of the group [groupId] as a popup menu on the component's popup trigger. */
  @JvmStatic fun installPopupMenu(component: JComponent, groupId: String, place: String): MouseAdapter {
    val handler = object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) = show(e)
      override fun mouseReleased(e: MouseEvent) = show(e)

      private fun show(e: MouseEvent) {
        if (!e.isPopupTrigger) return
        val group = ActionManager.getInstance().getAction(groupId) as? ActionGroup ?: return
        val menu = JPopupMenu(place)
        for (action in group.getChildren(null)) {
          menu.add(action.templatePresentation.text ?: continue).addActionListener { action.actionPerformed(AnActionEvent(null)) }
        }
        menu.show(component, e.x, e.y)
      }
    }
    component.addMouseListener(handler)
    return handler
  }
}

/** Speed search selects the first row whose text starts with what the user types. */
open class TreeUIHelper {
  fun installTreeSpeedSearch(tree: JTree) {
    val typed = StringBuilder()
    tree.addKeyListener(object : java.awt.event.KeyAdapter() {
      override fun keyTyped(e: java.awt.event.KeyEvent) {
        if (e.keyChar.isISOControl()) { typed.setLength(0); return }
        typed.append(e.keyChar)
        val row = (0 until tree.rowCount).firstOrNull { tree.getPathForRow(it).lastPathComponent.toString().startsWith(typed, ignoreCase = true) }
        if (row != null) tree.setSelectionRow(row)
      }
    })
  }

  companion object {
    private val instance = TreeUIHelper()
    @JvmStatic fun getInstance(): TreeUIHelper = instance
  }
}

open class JBColor(regular: Color, @Suppress("UNUSED_PARAMETER") dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmField val MAGENTA: JBColor = JBColor(Color.MAGENTA, Color.MAGENTA)
  }
}
