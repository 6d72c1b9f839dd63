// Stand-in for the host IDE platform: simple dialogs, dialog panels with bound values, validation results, a text field with a browse button.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JTextField

data class ValidationInfo(val message: String, val component: JComponent? = null)

/** A panel whose bound values are written back by [apply] once every check on apply passes. */
open class DialogPanel : JPanel() {
  internal val applyCallbacks = ArrayList<() -> Unit>()
  internal val validationsOnApply = ArrayList<() -> ValidationInfo?>()

  fun validateAll(): List<ValidationInfo> = validationsOnApply.mapNotNull { it() }

  fun apply() = applyCallbacks.forEach { it() }
}

open class TextFieldWithBrowseButton : JPanel(BorderLayout()) {
  val textField = JTextField()

  init {
    add(textField, BorderLayout.CENTER)
    add(JButton("...").apply {
      addActionListener {
        val chooser = JFileChooser()
        if (chooser.showOpenDialog(this@TextFieldWithBrowseButton) == JFileChooser.APPROVE_OPTION) text = chooser.selectedFile.path
      }
    }, BorderLayout.EAST)
  }

  var text: String
    get() = textField.text
    set(value) { textField.text = value }
}

/** A modal dialog around a center panel with OK and Cancel buttons; [show] answers the exit code. */
open class DialogBuilder {
  private var centerPanel: JComponent? = null
  private var title: String? = null
  private val actions = ArrayList<CustomizableAction>()
  private var exitCode = CANCEL_EXIT_CODE

  inner class CustomizableAction internal constructor(internal val exitCode: Int, internal var text: String) {
    fun setText(text: String) { this.text = text }
  }

  fun setCenterPanel(panel: JComponent) { centerPanel = panel }
  fun setTitle(title: String) { this.title = title }
  fun addOkAction(): CustomizableAction = CustomizableAction(OK_EXIT_CODE, "OK").also { actions += it }
  fun addCancelAction(): CustomizableAction = CustomizableAction(CANCEL_EXIT_CODE, "Cancel").also { actions += it }

  fun show(): Int {
    val dialog = JDialog(null as java.awt.Frame?, title, true)
    dialog.contentPane.add(centerPanel ?: JPanel(), BorderLayout.CENTER)
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    for (action in actions) {
      buttons.add(JButton(action.text).apply {
        addActionListener {
          val panel = centerPanel?.let { generateSequence(listOf<java.awt.Component>(it)) { level -> level.flatMap { c -> (c as? java.awt.Container)?.components?.toList() ?: emptyList() }.takeIf { l -> l.isNotEmpty() } }.flatten().filterIsInstance<DialogPanel>().firstOrNull() }
          // A failed check only keeps the dialog open; unlike the platform, no validation message
          // is shown to the user.
          if (action.exitCode == OK_EXIT_CODE && panel?.validateAll()?.isNotEmpty() == true) return@addActionListener
          exitCode = action.exitCode
          dialog.dispose()
        }
      })
    }
    dialog.contentPane.add(buttons, BorderLayout.SOUTH)
    dialog.pack()
    dialog.setLocationRelativeTo(null)
    dialog.isVisible = true
    return exitCode
  }

  companion object {
    const val OK_EXIT_CODE: Int = 0
    const val CANCEL_EXIT_CODE: Int = 1
  }
}
