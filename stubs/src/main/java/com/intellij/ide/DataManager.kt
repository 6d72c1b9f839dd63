// Stand-in for the host IDE platform: data contexts of components (client properties up the component tree).
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.awt.Component
import javax.swing.JComponent

@Service
open class DataManager {
  fun getDataContext(component: Component?): DataContext = DataContext { id ->
    generateSequence(component) { it.parent }.firstNotNullOfOrNull { (it as? JComponent)?.getClientProperty(id) }
  }

  companion object {
    @JvmStatic fun getInstance(): DataManager = service()
  }
}
