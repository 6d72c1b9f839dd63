package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.editor.impl.view.FontLayoutService
import java.awt.FontMetrics

/** Measures text for lux windows; it measures as the service it replaces. */
class LuxFontLayoutService(private val delegate: FontLayoutService) : FontLayoutService() {
  override fun charWidth(fontMetrics: FontMetrics, c: Int): Int = delegate.charWidth(fontMetrics, c)

  override fun stringWidth(fontMetrics: FontMetrics, str: String): Int = delegate.stringWidth(fontMetrics, str)
}
