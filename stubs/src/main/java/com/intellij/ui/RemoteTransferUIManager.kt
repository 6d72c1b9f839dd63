// Stand-in for the host IDE platform: marks on components about how they are transferred to a remote client.
package com.intellij.ui

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import javax.swing.JComponent

object RemoteTransferUIManager {
  const val WELL_BE_CONTROLIZABLE: String = "RemoteTransferUIManager.wellBeControlizable"
  const val FORBID_BE_CONTROLIZATION_IN_LUX: String = "RemoteTransferUIManager.forbidBeControlizationInLux"
  private val forbidKey = Key.create<Boolean>(FORBID_BE_CONTROLIZATION_IN_LUX)

  /** Whether the component is marked to be shown as a native control on the client. */
  @JvmStatic
  fun isWellBeControlizable(component: JComponent): Boolean = component.getClientProperty(WELL_BE_CONTROLIZABLE) == true

  /** Whether the component (or editor) is marked to stay painted inside a lux window. */
  @JvmStatic
  fun isBeControlizationForbiddenInLux(target: Any): Boolean = when (target) {
    is JComponent -> target.getClientProperty(FORBID_BE_CONTROLIZATION_IN_LUX) == true
    is UserDataHolder -> target.getUserData(forbidKey) == true
    else -> false
  }
}
