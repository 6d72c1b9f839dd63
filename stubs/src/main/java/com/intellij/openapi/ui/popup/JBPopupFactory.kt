// Stand-in for the host IDE platform: popups listing actions (a Swing popup menu).
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

class ListPopup(val menu: JPopupMenu) {
  fun show(point: RelativePoint) = menu.show(point.originalComponent, point.originalPoint.x, point.originalPoint.y)
}

@Service
open class JBPopupFactory {
  enum class ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  fun createActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext, aid: ActionSelectionAid?,
                             showDisabledActions: Boolean): ListPopup {
    // The selection aid is ignored here, unlike the platform, which numbers the items or adds
    // mnemonics or speed search as asked.
    val menu = JPopupMenu(title)
    val project = dataContext.getData("project") as? Project
    for (action in group.getChildren(null)) {
      if (action is Separator) { menu.addSeparator(); continue }
      val event = AnActionEvent(project, action.templatePresentation)
      action.update(event)
      if (!event.presentation.isVisible || (!event.presentation.isEnabled && !showDisabledActions)) continue
      menu.add(JMenuItem(event.presentation.text).apply {
        isEnabled = event.presentation.isEnabled
        addActionListener { action.actionPerformed(event) }
      })
    }
    return ListPopup(menu)
  }

  /** Below the context component of the data context. */
  fun guessBestPopupLocation(dataContext: DataContext): com.intellij.ui.awt.RelativePoint {
    val component = dataContext.getData(com.intellij.openapi.actionSystem.PlatformCoreDataKeys.CONTEXT_COMPONENT) ?: javax.swing.JPanel()
    return com.intellij.ui.awt.RelativePoint(component, java.awt.Point(0, component.height))
  }

  companion object {
    @JvmStatic fun getInstance(): JBPopupFactory = service()
  }
}
