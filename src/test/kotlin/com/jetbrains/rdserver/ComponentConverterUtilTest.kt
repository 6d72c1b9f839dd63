/*
 * Covers the helpers that copy Swing component state onto a control model: visibility, enabled
 * state and tooltip from a JButton, margins from insets, preferred size depending on the
 * conversion context, and label text with a mnemonic.
 */
package com.jetbrains.rdserver

import com.intellij.util.ui.JBInsets
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.initDefaultProperties
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.setTextFrom
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withMargin
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withSizeConstraints
import java.awt.Dimension
import java.awt.Insets
import javax.swing.JButton
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ComponentConverterUtilTest {
  @Test
  fun `state, margins, sizes and mnemonic text are converted`() {
    val button = JButton("Go").apply { isVisible = false; isEnabled = false; toolTipText = "tip"; preferredSize = Dimension(40, 20) }
    // The button is hidden, so the Collapsed value passed in is what the control's visibility
    // takes.
    val control = BeControl().apply { initDefaultProperties(button, ControlVisibility.Collapsed) }
    assertEquals(ControlVisibility.Collapsed, control.visible.value)
    assertEquals(false, control.enabled.value)
    assertEquals("tip", control.tooltip.value)

    // All-zero insets return the same control instance.
    assertSame(control, control.withMargin(Insets(0, 0, 0, 0)))
    // Insets take top, left, bottom, right, so JBInsets(2, 1, 4, 3) must map to left 1, top 2,
    // right 3, bottom 4; the list checks each side lands in its own field.
    assertEquals(listOf(1, 2, 3, 4), control.withMargin(JBInsets(2, 1, 4, 3)).margin.value!!.let { listOf(it.left, it.top, it.right, it.bottom) })

    // In the LUX context no preferred size is set; in POPUP the button's 40-pixel width is copied.
    assertNull(BeControl().withSizeConstraints(button, BeConversionContext.LUX).preferredSize.value)
    assertEquals(40, BeControl().withSizeConstraints(button, BeConversionContext.POPUP).preferredSize.value!!.width)

    val marked = BeLabel(false).apply { setTextFrom("Save &As") }
    // The ampersand marks the mnemonic and is removed: in "Save As" the A sits at index 5 (S0 a1
    // v2 e3, space 4, A 5).
    assertEquals("Save As", marked.text.value)
    assertEquals(5, marked.shortcutIndex.value)
    // With an explicit mnemonic index the text is kept as given, ampersand included, and the index
    // is used as is.
    val given = BeLabel(false).apply { setTextFrom("Tom & Jerry", mnemonicIndex = 0) }
    assertEquals("Tom & Jerry", given.text.value)
    assertEquals(0, given.shortcutIndex.value)
    // HTML text with an &amp; entity is kept unchanged.
    val html = BeLabel(false).apply { setTextFrom("<html>&amp;</html>", mnemonicIndex = 0) }
    assertEquals("<html>&amp;</html>", html.text.value)
  }
}
