package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rd.ide.model.LxFrame
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import java.awt.Color
import java.awt.Dialog
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Window
import java.awt.image.BufferedImage

/** Adapts a window that shows one luxified component. */
class LuxPanelAdapter(lifetime: Lifetime, model: LxPanel, window: Window) : LuxComponentAdapter(lifetime, model, window)

class LuxDialogAdapter(lifetime: Lifetime, model: LxPanel, window: Dialog) : LuxComponentAdapter(lifetime, model, window) {
  val isModal: Boolean get() = (window as Dialog).isModal
}

class LuxFrameAdapter(lifetime: Lifetime, model: LxPanel, window: Window) : LuxComponentAdapter(lifetime, model, window)

/**
 * Draws a bound adapter's window into a back buffer; [flush] sends what was drawn since the last flush to the client
 * as a frame of the adapter's [LxPanel].
 */
class LuxGraphicsAdapter(val connection: LuxHostConnection, private val adapter: LuxComponentAdapter, private val model: LxPanel) {
  var backBuffer: BufferedImage? = null
    private set
  private var color: Color? = null
  private var background: Color? = null
  private var font: Font? = null
  private var graphicsConfiguration: GraphicsConfiguration? = null
  private var drawOperations = 0

  /** A graphics on the back buffer, sized to the window; each counts as a draw operation. */
  fun createGraphics(): Graphics2D {
    val width = adapter.window.width.coerceAtLeast(1)
    val height = adapter.window.height.coerceAtLeast(1)
    val buffer = backBuffer?.takeIf { it.width == width && it.height == height }
                 ?: BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).also { backBuffer = it }
    drawOperations++
    return buffer.createGraphics().also { g ->
      color?.let { g.color = it }
      background?.let { g.background = it }
      font?.let { g.font = it }
    }
  }

  fun getFontMetrics(font: Font): FontMetrics = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font)

  fun setColor(c: Color) { color = c }

  fun setBackground(c: Color) { background = c }

  fun setFont(f: Font) { font = f }

  fun setGraphicsConfiguration(gc: GraphicsConfiguration) { graphicsConfiguration = gc }

  fun flush() {
    val buffer = backBuffer ?: return
    if (drawOperations == 0) return
    model.frames.fire(LxFrame(buffer.width, buffer.height, buffer.getRGB(0, 0, buffer.width, buffer.height, null, 0, buffer.width)))
    drawOperations = 0
  }

  fun drawOperationsCollected(): Int = drawOperations

  fun clear() { drawOperations = 0 }

  fun dispose() {
    backBuffer = null
    drawOperations = 0
  }
}
