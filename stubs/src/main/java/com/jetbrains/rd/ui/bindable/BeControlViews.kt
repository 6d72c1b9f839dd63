// Stand-in for the host IDE platform: Swing views of remote UI controls.
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.components.service
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

/** The component the control was converted from, when it is in this process; else a view built for the control while [lifetime] lives. */
fun BeControl.getView(lifetime: Lifetime): JComponent {
  dataId.valueOrNull?.let { service<ConverterStorage>().tryGetComponentByDataId(it) as? JComponent }?.let { return it }
  return when (this) {
    is BeLabel -> JLabel(text.value).also { label -> text.advise(lifetime) { label.text = it } }
    else -> BeControlsAccessibleJPanel()
  }
}
