/*
 * Models remote settings dialogs. A session lists configurable descriptors, which may nest through
 * children, and groups; its apply and cancel signals act on the whole dialog. configurablesModels
 * maps string ids to per-configurable models, each with apply, reset and modification-check
 * signals, an isModified flag, and optional content and top components built from BeControl
 * values.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/**
 * Data-class equality makes two keys with the same projectId, null included, address the same
 * session in a map.
 */
data class RemoteSettingsSessionKey(val projectId: String?)

/**
 * With its defaults, ConfigurableInfo("a", "A") has no parent or project id, weight 0, no
 * description and no children.
 */
data class ConfigurableInfo(
  val id: String,
  val displayName: String,
  val parentId: String? = null,
  val weight: Int = 0,
  val projectId: String? = null,
  val isTopComponentProvider: Boolean = false,
  val description: String? = null,
  val children: List<ConfigurableInfo>? = null,
)

data class ConfigurableGroupInfo(val id: String, val displayName: String)

/** The settings of one dialog: the configurables the client may open, and the models of those it opened. */
class RemoteSettingsSession(val configurableInfos: List<ConfigurableInfo>, val groupInfos: List<ConfigurableGroupInfo>) {
  val canBeDisposed = Property(false)
  val plannedToDispose = Property(false)
  val apply = Signal<Unit>()
  val cancel = Signal<Unit>()
  val configurablesModels = ViewableMap<String, ConfigurableModel>()
}

class ConfigurableModel(val id: String) {
  val apply = Signal<Unit>()
  val reset = Signal<Unit>()
  val checkIsModified = Signal<Unit>()
  val isModified = Property(false)
  val contentComponent = Property<ConfigurableComponent?>(null)
  val topComponentModel = Property<TopComponentModel?>(null)
}

class ConfigurableComponent {
  val content = OptProperty<ConfigurableComponentContent>()
}

/**
 * Sealed, so a when over the content needs only the BeControl and empty cases and no else branch.
 */
sealed class ConfigurableComponentContent

class BeControlConfigurableComponentContent(val beControl: BeControl) : ConfigurableComponentContent()

class EmptyConfigurableComponentContent : ConfigurableComponentContent()

class TopComponentModel {
  val topComponent = OptProperty<BeControl>()
  val topComponentControllerModel = OptProperty<TopComponentControllerModel>()
}

class TopComponentControllerModel {
  val leftComponent = Property<BeControl?>(null)
  val showProgress = Property(false)
  val showProject = Property(false)
}
