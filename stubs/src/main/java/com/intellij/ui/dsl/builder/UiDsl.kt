// Stand-in for the host IDE platform: the Kotlin UI DSL (panels of rows of cells, bound to properties), laid out plainly.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.ActionLink
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.Icon
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton
import kotlin.reflect.KMutableProperty0

enum class AlignX { LEFT, CENTER, RIGHT, FILL }
enum class RightGap { SMALL, COLUMNS }
enum class TopGap { SMALL, MEDIUM }

open class IntelliJSpacingConfiguration {
  open val verticalComponentGap: Int = 6
}

/** A value read and written through getter and setter. */
interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = object : MutableProperty<T?> {
  override fun get(): T? = this@toNullableProperty.get()
  override fun set(value: T?) { if (value != null) this@toNullableProperty.set(value) }
}

class Cell<out T : JComponent> internal constructor(val component: T, private val root: DialogPanel) {
  /**
   * The gap is ignored here, while the platform DSL adds that space to the right of the cell.
   */
  fun gap(@Suppress("UNUSED_PARAMETER") gap: RightGap): Cell<T> = this

  /**
   * Only FILL has an effect here, by stretching the width, and the other alignments are ignored,
   * unlike the platform DSL.
   */
  fun align(align: AlignX): Cell<T> = apply { if (align == AlignX.FILL) component.maximumSize = java.awt.Dimension(Int.MAX_VALUE, component.preferredSize.height) }

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  fun validationOnApply(callback: (T) -> ValidationInfo?): Cell<T> = apply { root.validationsOnApply += { callback(component) } }

  internal fun onApply(callback: () -> Unit) { root.applyCallbacks += callback }

  /** Calls [listener] when the user edits the text or toggles the button of the component. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = apply {
    val document = (component as? TextFieldWithBrowseButton)?.textField?.document ?: (component as? javax.swing.text.JTextComponent)?.document
    document?.addDocumentListener(object : javax.swing.event.DocumentListener {
      override fun insertUpdate(e: javax.swing.event.DocumentEvent?) = listener(component)
      override fun removeUpdate(e: javax.swing.event.DocumentEvent?) = listener(component)
      override fun changedUpdate(e: javax.swing.event.DocumentEvent?) = listener(component)
    })
    (component as? AbstractButton)?.addItemListener { listener(component) }
  }
}

fun <T : TextFieldWithBrowseButton> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> = apply {
  component.text = prop.get()
  onApply { prop.set(component.text) }
}

fun <T, C : JComboBox<T>> Cell<C>.bindItem(prop: MutableProperty<T?>): Cell<C> = apply {
  component.selectedItem = prop.get()
  @Suppress("UNCHECKED_CAST")
  onApply { prop.set(component.selectedItem as T?) }
}

fun <T : AbstractButton> Cell<T>.selected(value: Boolean): Cell<T> = apply { component.isSelected = value }

class Row internal constructor(label: String?, private val root: DialogPanel, internal val group: ButtonsGroup?) {
  internal val panel = JPanel(FlowLayout(FlowLayout.LEFT)).apply { label?.let { add(JLabel(it)) } }

  private fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, root).also { panel.add(component) }

  fun radioButton(text: String, value: Any? = null): Cell<JRadioButton> = cell(JRadioButton(text)).also { group?.add(it.component, value) }
  fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))
  fun label(text: String): Cell<JLabel> = cell(JLabel(text))
  /**
   * This is a plain label here, while the platform sets a comment in smaller grey text.
   */
  fun comment(text: String): Cell<JLabel> = cell(JLabel(text))
  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text) { action(it) })
  /**
   * The title is dropped and no browse action is attached here, while the platform cell hooks up a
   * file chooser.
   */
  fun textFieldWithBrowseButton(@Suppress("UNUSED_PARAMETER") browseDialogTitle: String? = null): Cell<TextFieldWithBrowseButton> = cell(TextFieldWithBrowseButton())
  fun <T> comboBox(items: Collection<T>): Cell<JComboBox<T>> = cell(JComboBox(java.util.Vector(items)))

  fun topGap(gap: TopGap): Row = apply { panel.border = BorderFactory.createEmptyBorder(if (gap == TopGap.SMALL) 6 else 12, 0, 0, 0) }
}

/** Radio buttons that stand for the values of one property. */
class ButtonsGroup internal constructor(private val root: DialogPanel) {
  private val buttonGroup = ButtonGroup()
  private val values = LinkedHashMap<JRadioButton, Any?>()

  internal fun add(button: JRadioButton, value: Any?) {
    buttonGroup.add(button)
    values[button] = value
  }

  fun <T> bind(prop: KMutableProperty0<T>): ButtonsGroup = apply {
    values.entries.firstOrNull { it.value == prop.get() }?.key?.isSelected = true
    @Suppress("UNCHECKED_CAST")
    root.applyCallbacks += { values.entries.firstOrNull { it.key.isSelected }?.let { prop.set(it.value as T) } }
  }
}

open class Panel internal constructor(internal val root: DialogPanel, internal val container: JPanel, private val group: ButtonsGroup? = null) {
  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(label, root, group).also { it.init(); container.add(it.panel) }

  fun panel(init: Panel.() -> Unit): Panel {
    val nested = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
    container.add(nested)
    return Panel(root, nested, group).also { it.init() }
  }

  fun buttonsGroup(title: String? = null, init: Panel.() -> Unit): ButtonsGroup {
    val buttons = ButtonsGroup(root)
    if (!title.isNullOrEmpty()) container.add(JLabel(title))
    Panel(root, container, buttons).init()
    return buttons
  }

  /**
   * Only the vertical gap is used here, set on the layouts of the nested rows, while the platform
   * applies the whole configuration.
   */
  fun customizeSpacingConfiguration(spacingConfiguration: IntelliJSpacingConfiguration, init: Panel.() -> Unit) {
    val nested = panel(init)
    nested.container.components.forEach { (it as? JPanel)?.layout = FlowLayout(FlowLayout.LEFT, 5, spacingConfiguration.verticalComponentGap) }
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel {
  val root = DialogPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  Panel(root, root).init()
  return root
}
