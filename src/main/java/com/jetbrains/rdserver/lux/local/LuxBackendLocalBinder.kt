package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import java.awt.Component
import java.awt.Container
import javax.swing.JComponent

/** Picks components of a lux window that the client shows by its own means, and binds them. */
interface LuxBackendLocalBinder {
  fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior

  fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo?

  enum class AcceptBehavior { ACCEPT_SKIP_SUBTREE, DO_NOT_ACCEPT }

  /** [localComponent] is shown by the client in place of [hostComponent]. */
  class BindingInfo(val localComponent: LxLocalComponent, val hostComponent: JComponent)

  companion object {
    val EP_NAME: ExtensionPointName<LuxBackendLocalBinder> = ExtensionPointName("com.jetbrains.rdserver.luxBackendLocalBinder")
  }
}

object LuxBackendLocalBindingManager {
  /** Binds, while [lifetime] lives, each component of the adapter's window that a registered binder accepts (its subtree is skipped). */
  fun bindLocalComponentsIfNeeded(lifetime: Lifetime, adapter: LuxComponentAdapter) {
    val binders = LuxBackendLocalBinder.EP_NAME.extensionList
    fun visit(component: Component) {
      if (component is JComponent) {
        val binder = binders.firstOrNull { it.accept(component, adapter) == LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE }
        if (binder != null) {
          binder.bind(lifetime, component, adapter)?.let { adapter.addLocalComponent(lifetime, it.localComponent) }
          return
        }
      }
      (component as? Container)?.components?.forEach(::visit)
    }
    visit(adapter.window)
  }
}
