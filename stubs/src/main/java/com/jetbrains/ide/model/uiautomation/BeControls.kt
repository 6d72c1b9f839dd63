// Stand-in for the host IDE platform: the remote UI model, plain controls that hold their properties.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import java.awt.Color
import javax.swing.Icon

enum class BeFontStyle { PLAIN, BOLD, ITALIC, MONOSPACE }
enum class BeScrollbarPolicy { HORIZONTAL, VERTICAL, BOTH }
enum class BeSizingType { Fit, Fill }
enum class ControlVisibility { Visible, Hidden, Collapsed }
enum class ValidationStates { validationPassed, validationWarning, validationError }

class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)
/** A control's size: its own (default) or [BeControlSizeCustom]. */
open class BeControlSize
object BeControlSizeDefault : BeControlSize()
class BeControlSizeCustom(val width: Int, val height: Int = -1) : BeControlSize()
open class BeBorder
class BeTitledBorder(val title: String, val indent: Int, val margin: BeMargin) : BeBorder()
enum class DialogResult { OK, CANCEL, CLOSE }
data class UIElementId(val id: String)
enum class BePosition { Above, Below, Left, Right }
class ValidationResult(val state: ValidationStates, val message: String? = null)
class RichTextPart(val text: String, val foreground: Color?, val style: Int)
class RichTextModel(val parts: List<RichTextPart>)

open class BeControl {
  val visible = Property(ControlVisibility.Visible)
  val enabled = Property(true)
  val tooltip = Property<String?>(null)
  val margin = Property<BeMargin?>(null)
  val minSize = Property<BeControlSizeCustom?>(null)
  val maxSize = Property<BeControlSizeCustom?>(null)
  val preferredSize = Property<BeControlSizeCustom?>(null)
  val border = Property<BeBorder?>(null)
  val focusable = Property(true)
  /** The id the client knows the control by; empty until given. */
  val controlId = Property("")
  val dataId = com.jetbrains.rd.util.reactive.OptProperty<Int>()
}

/** A control with behavior attached on the host. */
class BeBehaviorControl(val control: BeControl) : BeControl()

enum class BeToolWindowState { Hidden, Shown }
enum class BeToolWindowPosition { Left, Right, Bottom, Top }

/** A client's tool window: where it is and whether it is shown. */
class BeToolWindow(val position: BeToolWindowPosition, val canCloseContents: Boolean, val sideTool: Boolean, val title: BeLabel) : BeControl() {
  val state = com.jetbrains.rd.util.reactive.OptProperty<BeToolWindowState>()
}

open class BeAbstractText : BeControl() {
  val textStyle = Property(BeFontStyle.PLAIN)
  /** Index of the mnemonic character in the text, or -1. */
  val shortcutIndex = Property(-1)
}

class BeLabel() : BeAbstractText() {
  /** Whether the text is HTML. */
  var isHtml = false
    private set

  constructor(isHtml: Boolean) : this() {
    this.isHtml = isHtml
  }

  val text = Property("")
}

class BeRichText : BeAbstractText() {
  val text = Property(RichTextModel(emptyList()))
}

class BeLink(text: String, val url: String? = null) : BeControl() {
  val text = Property(text)
  val clicked = Signal<Unit>()
}

class BeButton(text: String) : BeControl() {
  val text = Property(text)
  val clicked = Signal<Unit>()
}

class BeCheckbox(text: String, val property: IProperty<Boolean?>) : BeControl() {
  val text = Property(text)
}

class BeTextBox(val text: IProperty<String>) : BeControl() {
  val validationResult = Property(ValidationResult(ValidationStates.validationPassed))
}

/** [selectedIndex] points into [items], one rendered control per value. */
class BeComboBox(val items: List<BeControl>) : BeControl() {
  val selectedIndex = Property(-1)
}

class BeIcon : BeControl() {
  val icon = Property<Icon?>(null)
}

/** Vertical grids hold rows, horizontal grids (and the rows of span grids) hold cells. */
class BeGrid(val isVertical: Boolean, val id: String? = null) : BeControl() {
  val items = ViewableList<BeControl>()
}

class BeScrollablePanel(val content: BeControl, val scrollbarPolicy: BeScrollbarPolicy) : BeControl()

class BeCollapsiblePanel(val title: String, val content: BeControl, expanded: Boolean) : BeControl() {
  val isExpanded = Property(expanded)
}
