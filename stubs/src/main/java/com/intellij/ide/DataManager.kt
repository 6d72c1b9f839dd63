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
    generateSequence(component) { it.parent }.firstNotNullOfOrNull { c ->
      (c as? JComponent)?.let { it.getClientProperty(id) ?: (it.getClientProperty(PROVIDER_KEY) as? DataProvider)?.getData(id) }
    }
  }

  /** Answers the data of a component and its children. */
  fun interface DataProvider {
    fun getData(dataId: String): Any?
  }

  companion object {
    private const val PROVIDER_KEY = "DataManager.dataProvider"

    @JvmStatic fun getInstance(): DataManager = service()

    @JvmStatic fun registerDataProvider(component: JComponent, provider: DataProvider) = component.putClientProperty(PROVIDER_KEY, provider)

    @JvmStatic fun removeDataProvider(component: JComponent) = component.putClientProperty(PROVIDER_KEY, null)
  }
}
