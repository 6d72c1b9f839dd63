package com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigDurationProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import kotlin.time.DurationUnit

/** A control-center tab of one side of the connection. */
interface ConnectionConfigInternalWidgetCustomizationSingleSide {
  fun isAvailable(project: Project): Boolean
  fun getControl(lifetime: Lifetime, project: Project): BeControl
}

/** Whether the connection settings tab is offered (in the host's internal mode) and whether custom settings are on. */
@Service
class ConnectionConfigurationWidgetService {
  fun isAvailable(): Boolean = ApplicationManager.getApplication().isInternal

  /** Set by the side that applies custom connection settings. */
  @Volatile
  var enabled: Boolean = false

  fun isEnabled(): Boolean = enabled
}

enum class PingKind(val description: String) { DIRECT("Direct ping"), UI("UI ping") }

/** The tab's stored state: which panels are expanded. */
class ConnectionConfigInternalWidgetState : BaseState() {
  var pingPanelExpanded by property(true)
  var connectionStatePanelExpanded by property(true)
  var connectionConfigPanelExpanded by property(true)
}

/** The connection settings and statistics the tab shows and edits. */
interface ConnectionConfigInternalWidgetModel {
  val enabledProperty: IProperty<Boolean?>
  val componentState: ConnectionConfigInternalWidgetState
  val delayPingDirectProperty: ConnectionConfigDurationProperty
  val delayPingUiProperty: ConnectionConfigDurationProperty
  val pingsDirectProperty: IPropertyView<String>
  val pingUiProperty: IPropertyView<String>
  val transportSpeedStateProperty: IPropertyView<String>
  val wireConnectionStateProperty: IPropertyView<String>
  val connectionConfigProperties: List<ConnectionConfigProperty<*>>

  fun subscribeOnProxyState(lifetime: Lifetime)
  fun startWireStatsUpdater(lifetime: Lifetime)
  fun resetConfiguration()

  companion object {
    val durationUnitValues: List<DurationUnit> = listOf(DurationUnit.MILLISECONDS, DurationUnit.SECONDS, DurationUnit.MINUTES)
  }
}
