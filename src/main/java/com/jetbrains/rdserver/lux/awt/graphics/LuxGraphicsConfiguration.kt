/*
 * Presents a client screen, described by an LxGraphicsConfiguration model, as an AWT
 * GraphicsConfiguration, so backend windows shown there report that screen's bounds, scale and a
 * default RGB colour model.
 */
package com.jetbrains.rdserver.lux.awt.graphics

import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import java.awt.GraphicsConfiguration
import java.awt.GraphicsDevice
import java.awt.Rectangle
import java.awt.geom.AffineTransform
import java.awt.image.ColorModel

/** A client screen, as the graphics configuration of the backend windows shown on it. */
class LuxGraphicsConfiguration(val model: LxGraphicsConfiguration) : GraphicsConfiguration() {
  /**
   * A raster screen device with exactly this one configuration, which is also its default; its id
   * is the model's screenId.
   */
  private val device = object : GraphicsDevice() {
    override fun getType(): Int = TYPE_RASTER_SCREEN
    override fun getIDstring(): String = model.screenId
    override fun getConfigurations(): Array<GraphicsConfiguration> = arrayOf(this@LuxGraphicsConfiguration)
    override fun getDefaultConfiguration(): GraphicsConfiguration = this@LuxGraphicsConfiguration
  }

  override fun getDevice(): GraphicsDevice = device
  override fun getColorModel(): ColorModel = ColorModel.getRGBdefault()
  override fun getColorModel(transparency: Int): ColorModel = ColorModel.getRGBdefault()
  /**
   * Scales both axes by model.scale; for example, a scale of 2.0 makes one user-space unit two
   * device pixels.
   */
  override fun getDefaultTransform(): AffineTransform = AffineTransform.getScaleInstance(model.scale, model.scale)
  override fun getNormalizingTransform(): AffineTransform = AffineTransform()
  override fun getBounds(): Rectangle = Rectangle(model.x, model.y, model.width, model.height)

  /**
   * Equality and hash rest on the model alone, so two instances built from equal models count as
   * the same configuration.
   */
  override fun equals(other: Any?) = other is LuxGraphicsConfiguration && other.model == model
  override fun hashCode() = model.hashCode()
}
