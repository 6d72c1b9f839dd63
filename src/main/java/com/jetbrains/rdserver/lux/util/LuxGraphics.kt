package com.jetbrains.rdserver.lux.util

import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import java.awt.GraphicsConfiguration

/** The graphics configuration of the client screen the model describes. */
fun fromModel(model: LxGraphicsConfiguration?): GraphicsConfiguration? = model?.let { LuxGraphicsConfiguration(it) }

/** The token that turns on the flush watchdog of lux windows (system property `rdserver.lux.flushGuardToken`), or null. */
fun guardToken(): Any? = System.getProperty("rdserver.lux.flushGuardToken")
