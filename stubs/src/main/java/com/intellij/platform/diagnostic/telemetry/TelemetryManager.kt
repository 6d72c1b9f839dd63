// Stand-in for the host IDE platform: telemetry through the global OpenTelemetry instance (no-op unless one is installed).
package com.intellij.platform.diagnostic.telemetry

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.metrics.Meter

/** A named telemetry scope, nested in [parent]. */
class Scope(val name: String, val parent: Scope? = null)

object TelemetryManager {
  fun getMeter(scope: Scope): Meter = GlobalOpenTelemetry.getMeter(scope.name)
}
