package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.initDefaultProperties
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.setTextFrom
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withBorder
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withSizeConstraints
import javax.swing.JComponent
import javax.swing.JLabel

/** Where a Swing component is converted for a client; some conversions depend on it. */
enum class BeConversionContext { LUX, POPUP, SCROLL_PANE, TREE_GRID }

/** How a component is converted for the client of [session]; the context may be given under either name. */
class TrackOptions(val session: ClientAppSession, conversionContext: BeConversionContext? = null, beConversionContext: BeConversionContext? = null) {
  val beConversionContext: BeConversionContext = requireNotNull(beConversionContext ?: conversionContext) { "No conversion context given" }
}

/** Converts the component into the model the client shows: its state, text, border and size constraints. */
fun JComponent.toBeModel(options: TrackOptions, lifetime: Lifetime): BeControl {
  val control = if (this is JLabel) BeLabel(false).also { it.setTextFrom(text, foreground, displayedMnemonicIndex) } else BeControl()
  control.initDefaultProperties(this)
  return control.withBorder(this, options.beConversionContext).withSizeConstraints(this, options.beConversionContext)
}
