// Stand-in for the host IDE platform: the service that measures editor text, replaceable as a whole.
package com.intellij.openapi.editor.impl.view

import java.awt.FontMetrics

abstract class FontLayoutService {
  abstract fun charWidth(fontMetrics: FontMetrics, c: Int): Int

  abstract fun stringWidth(fontMetrics: FontMetrics, str: String): Int

  companion object {
    private var instance: FontLayoutService = object : FontLayoutService() {
      override fun charWidth(fontMetrics: FontMetrics, c: Int): Int = fontMetrics.charWidth(c)
      override fun stringWidth(fontMetrics: FontMetrics, str: String): Int = fontMetrics.stringWidth(str)
    }

    @JvmStatic
    fun getInstance(): FontLayoutService = instance

    @JvmStatic
    fun setInstance(service: FontLayoutService) {
      instance = service
    }
  }
}
