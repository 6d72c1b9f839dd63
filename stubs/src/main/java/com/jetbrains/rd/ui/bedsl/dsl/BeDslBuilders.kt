// Stand-in for the host IDE platform: remote UI DSL builders.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.*
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.flowInto
import javax.swing.Icon

class VerticalGridBuilder(val grid: BeGrid) {
  fun row(init: () -> BeControl) { grid.items.add(init()) }
}

class HorizontalGridBuilder(val grid: BeGrid) {
  fun column(init: () -> BeControl) { grid.items.add(init()) }
}

/** Rows of cells; each row is a horizontal grid in the vertical one. */
class SpanGridBuilder(val grid: BeGrid) {
  /**
   * This stub ignores width, height, span and fill and just wraps the control in a new horizontal
   * grid row, so no cell sizing or spanning reaches the layout, unlike the platform's builder.
   */
  fun newRowChild(width: BeSizingType, height: BeSizingType, span: Int, fill: Boolean = true, init: () -> BeControl) {
    grid.items.add(BeGrid(isVertical = false).also { it.items.add(init()) })
  }

  fun existingRowChild(width: BeSizingType, span: Int, fill: Boolean = true, init: () -> BeControl) {
    (grid.items.last() as BeGrid).items.add(init())
  }
}

fun verticalGrid(init: VerticalGridBuilder.() -> Unit): BeGrid = BeGrid(isVertical = true).also { VerticalGridBuilder(it).init() }

fun verticalGrid(id: String, init: SpanGridBuilder.() -> Unit): BeGrid = BeGrid(isVertical = true, id).also { SpanGridBuilder(it).init() }

fun horizontalGrid(init: HorizontalGridBuilder.() -> Unit): BeGrid = BeGrid(isVertical = false).also { HorizontalGridBuilder(it).init() }

/** Makes [element] the only content of [grid]. */
fun setElement(grid: BeGrid, element: BeControl) {
  grid.items.clear()
  grid.items.add(element)
}

fun scrollablePanel(scrollbarPolicy: BeScrollbarPolicy = BeScrollbarPolicy.BOTH, init: () -> BeControl): BeScrollablePanel =
  BeScrollablePanel(init(), scrollbarPolicy)

fun checkbox(text: String, property: IProperty<Boolean?>, lifetime: Lifetime): BeCheckbox = BeCheckbox(text, property)

/** A combo box over [values] that keeps [property] and its selection in step. */
fun <T> combobox(property: IProperty<T>, lifetime: Lifetime, values: List<T>, render: (T) -> BeControl): BeComboBox {
  val box = BeComboBox(values.map(render))
  property.advise(lifetime) { box.selectedIndex.set(values.indexOf(it)) }
  box.selectedIndex.advise(lifetime) { if (it in values.indices) property.set(values[it]) }
  return box
}

fun label(text: String): BeLabel = BeLabel().also { it.text.set(text) }

fun label(text: IPropertyView<String>, lifetime: Lifetime): BeLabel = BeLabel().also { text.flowInto(lifetime, it.text) }

fun textBox(property: IProperty<String>, lifetime: Lifetime): BeTextBox = BeTextBox(property)

fun richText(text: RichTextModel): BeRichText = BeRichText().also { it.text.set(text) }

fun icon(lifetime: Lifetime, icon: IPropertyView<Icon>): BeIcon = BeIcon().also { icon.flowInto(lifetime, it.icon) }

/** Checks every text the box gets with [rule] and shows the outcome in its validation result. */
fun BeTextBox.withValidationRule(lifetime: Lifetime, rule: (String) -> ValidationCheckResult): BeTextBox = apply {
  text.advise(lifetime) { value -> rule(value).let { validationResult.set(ValidationResult(it.states, it.message)) } }
}

fun <T : BeControl> T.withMargin(margin: BeMargin): T = apply { this.margin.set(margin) }
fun <T : BeControl> T.withMargin(left: Int): T = withMargin(BeMargin(left, 0, 0, 0))
fun <T : BeControl> T.withMargin(left: Int, top: Int, right: Int, bottom: Int): T = withMargin(BeMargin(left, top, right, bottom))
fun <T : BeControl> T.withMinSize(width: Int): T = apply { minSize.set(BeControlSizeCustom(width)) }
fun <T : BeControl> T.withMaxSize(width: Int): T = apply { maxSize.set(BeControlSizeCustom(width)) }
fun <T : BeAbstractText> T.withCustomTextStyle(style: BeFontStyle): T = apply { textStyle.set(style) }

fun <T : BeControl> T.withBorder(border: BeBorder): T = apply { this.border.set(border) }
fun <T : BeControl> T.withPreferredSize(width: Int, height: Int): T = apply { preferredSize.set(BeControlSizeCustom(width, height)) }
fun <T : BeControl> T.withMinSize(width: Int, height: Int): T = apply { minSize.set(BeControlSizeCustom(width, height)) }
fun <T : BeControl> T.withMaxSize(width: Int, height: Int): T = apply { maxSize.set(BeControlSizeCustom(width, height)) }

/** A title's plain text: without the mnemonic marker. */
fun String.getText(): String = com.intellij.util.ui.UIUtil.removeMnemonic(this)
