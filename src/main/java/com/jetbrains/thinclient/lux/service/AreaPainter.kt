/*
 * Builds a translucent overlay that marks which parts of a Swing component tree are Be controls
 * and which are lux panels, then paints that overlay onto a Graphics2D. A caller feeds each
 * JComponent with its ancestor chain to handleComponent and calls paint once all of them are
 * handled. The three geometry fields are shared state: each call adds or cuts rectangles in
 * drawComponent coordinates. For plain trees, tables and lists, the cell renderers are inspected
 * to decide how their area is colored. Registry keys and a client property key are obtained at run
 * time through decryptString.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

private class AreaPainter(val drawComponent: Component, val g: Graphics2D) {
  /**
   * Union of visible Be control rectangles in drawComponent coordinates; filled last by paint, so
   * it covers the lux fill where they overlap.
   */
  private val beControlShape: Area = Area()
  private val luxControlShape: Area = Area()
  /**
   * Outlines of lux panels found inside a Be control; paint draws them opaque over both fills.
   */
  private val beControlLine: GeneralPath = GeneralPath()

  fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
    // Skips the first element of parents and keeps the first remaining lux or Be control; parent
    // is null when none exists, and both checks below then return false.
    val parent = parents.skip(1).find { isLuxControl(it) || isBeControl(it) }

    val componentIsBeControl = isBeControl(component)
    val componentIsLuxControl = isLuxControl(component)

    val parentIsBeControl = isBeControl(parent)
    val parentIsLuxControl = isLuxControl(parent)

    // A control with an ancestor of the same kind is skipped; its area is handled by the
    // ancestor's own call.
    if (componentIsBeControl && parentIsBeControl) return
    if (componentIsLuxControl && parentIsLuxControl) return

    if (componentIsBeControl) {
      val visibleBounds = visibleBounds(component, drawComponent)
      beControlShape.add(Area(visibleBounds))
      // Example: a Be control nested in a lux panel is added to the Be area and cut from the lux
      // area, so only the Be color shows there.
      if (parentIsLuxControl) {
        luxControlShape.subtract(Area(visibleBounds))
      }
      return
    }

    if (componentIsLuxControl) {
      val visibleBounds = visibleBounds(component, drawComponent)
      luxControlShape.add(Area(visibleBounds))
      if (parentIsBeControl) {
        // A lux panel inside a Be control gets an outline and is cut out of the Be area, so it
        // shows in the lux color framed by an opaque line.
        beControlLine.append(visibleBounds, false)
        beControlShape.subtract(Area(visibleBounds))
      }
      return
    }

    // A plain component inside a lux panel leaves a hole in both areas.
    if (parentIsLuxControl) {
      val visibleBounds = visibleBounds(component, drawComponent)
      luxControlShape.subtract(Area(visibleBounds))
      beControlShape.subtract(Area(visibleBounds))
      return
    }
    // Only plain components outside any Be control have their renderers scanned.
    if (!parentIsBeControl) {
      handleRenderersIfNeeded(component)
    }
  }

  fun handleRenderersIfNeeded(component: JComponent) {
    // The registry flag chooses between scanning every row per renderer and deciding from the
    // first row alone.
    val preciseHighlighting = Registry.get(decryptString(-260248221, -260246745, 19769474204269L.toInt())).asBoolean()

    if (component is JTree) {
      val tree = component
      for (row in 0 until tree.getRowCount()) {
        val path = tree.getPathForRow(row)
        val lastPathComponent = path.lastPathComponent
        val cellRendererComponent = tree.cellRenderer.getTreeCellRendererComponent(tree, lastPathComponent, false, false, true, row, false)
        // The renderer is placed at the row rectangle so handleRenderer can shift child bounds
        // into tree coordinates.
        cellRendererComponent.bounds = tree.getRowBounds(row)

        handleRenderer(component, cellRendererComponent, lastPathComponent, preciseHighlighting)
        // Without precise highlighting, only row 0 decides, and handleRenderer then colors the
        // whole visible tree.
        if (!preciseHighlighting) break
      }
    }
    else if (component is JTable) {
      val table = component
      for (row in 0 until table.rowCount) {
        for (column in 0 until table.getColumnCount()) {
          val value = table.getValueAt(row, column)
          val cellRendererComponent = table.getCellRenderer(row, column)
            .getTableCellRendererComponent(table, value, false, false, row, column)
          cellRendererComponent.setBounds(table.getCellRect(row, column, false))
          handleRenderer(component, cellRendererComponent, value, preciseHighlighting)
        }
        // For tables, every column of the first row is handled before stopping.
        if (!preciseHighlighting) break
      }
    }
    else if (component is JList<*>) {
      val list = component
      for (i in 0 until list.model.size) {
        val el = list.model.getElementAt(i)
        // The renderer type is unchecked, so a renderer expecting another element type fails only
        // when it is called.
        val cellRenderer = list.cellRenderer as ListCellRenderer<Any?>
        val cellRendererComponent = cellRenderer.getListCellRendererComponent(list, el, i, false, false)
        cellRendererComponent.setBounds(list.getCellBounds(i, i))
        handleRenderer(component, cellRendererComponent, el, preciseHighlighting)
        if (!preciseHighlighting) break
      }
    }
  }

  fun handleRenderer(component: JComponent, rendererComponent: Component, nodeValue: Any?, preciseHighlighting: Boolean) {
    val traverser = UIUtil.uiTraverser(rendererComponent).preOrderDfsTraversal()
      .filter { it.isVisible }
      .filter { isLuxControl(it) || isBeControl(it) }

    // Precise mode does not apply when the cell value is itself a BeControl; that value colors the
    // whole component below.
    if (preciseHighlighting && !isBeControlData(nodeValue)) {
      UIUtil.layoutRecursively(rendererComponent)
      val renderVisible = rendererComponent.bounds.intersection(component.visibleRect)
      // A renderer whose cell is scrolled out of the visible rectangle adds nothing.
      if (renderVisible.isEmpty) return

      for (el in traverser) {
        val beControl = isBeControl(el)
        val shapeArea = if (beControl) beControlShape else luxControlShape

        // Element bounds go to renderer coordinates and are clipped to the renderer size. Example:
        // a 10x10 child at (2,3) in a renderer placed at (0,40) ends at (2,43) in host coordinates
        // after the translate below.
        var bounds = SwingUtilities.convertRectangle(el, Rectangle(0, 0, el.width, el.height), rendererComponent)
        bounds = bounds.intersection(Rectangle(0, 0, rendererComponent.getWidth(), rendererComponent.getHeight()))
        if (bounds.isEmpty) continue

        bounds.translate(rendererComponent.x, rendererComponent.y)
        bounds = SwingUtilities.convertRectangle(component, bounds, drawComponent)
        shapeArea.add(Area(bounds))
      }
    }
    else {
      val bounds = visibleBounds(component, drawComponent)
      // first() yields null when no lux or Be element is visible; both checks then fail, and only
      // a BeControl value adds area.
      val el = traverser.first()
      if (isBeControl(el) || isBeControlData(nodeValue)) {
        beControlShape.add(Area(bounds))
      }
      else if (isLuxControl(el)) {
        luxControlShape.add(Area(bounds))
      }
    }
  }

  private fun visibleBounds(component: JComponent, drawComponent: Component): Rectangle {
    return SwingUtilities.convertRectangle(component, component.visibleRect, drawComponent)
  }

  fun paint() {
    // Each color comes from two registry values, one for the color and one for its alpha.
    val bareColor = getColor(Registry.get(decryptString(-1887374408, -1887395714, 39477452004539L.toInt())),
                             Registry.get(decryptString(-1887374405, 1887394664, 39477452004539L.toInt())))
    val beColor = getColor(Registry.get(decryptString(-1887374406, -1887386270, 39477452004539L.toInt())),
                           Registry.get(decryptString(-1887374403, -1887384568, 39477452004539L.toInt())))

    // Empty areas are skipped so no fill call is made.
    if (!luxControlShape.isEmpty) {
      g.setColor(bareColor)
      g.fill(luxControlShape)
    }

    if (!beControlShape.isEmpty) {
      g.setColor(beColor)
      g.fill(beControlShape)
    }

    // The outline uses the Be color with alpha forced to 255, so it stays visible over the
    // translucent fills.
    g.setColor(UIUtil.toAlpha(beColor, 255))
    g.draw(beControlLine)
  }

  private fun isBeControl(component: Component?): Boolean {
    // A JComponent carrying the client property under the decoded key counts as a Be control, as
    // does any BeControlsAccessibleJPanel.
    if (component is JComponent && component.getClientProperty(decryptString(-649340591, -649358833, 75096853837398L.toInt())) != null) {
      return true
    }
    return component is BeControlsAccessibleJPanel
  }

  private fun isLuxControl(component: Component?): Boolean {
    return component is LuxFrontendPanel
  }

  private fun isBeControlData(data: Any?): Boolean {
    return data is BeControl
  }

  private fun getColor(colorRegistry: RegistryValue, alphaRegistry: RegistryValue): Color {
    // JBColor.MAGENTA is passed to asColor as the default color.
    val debugColor = colorRegistry.asColor(JBColor.MAGENTA)!!
    val alpha = alphaRegistry.asInteger()
    return UIUtil.toAlpha(debugColor, alpha)
  }

  companion object {
    private val ENCODED_STRINGS: Array<String?> = arrayOfNulls(15)
    private val DECODED_STRINGS: Array<String?> = arrayOfNulls(15)
    private val CHAR_MASKS = intArrayOf(29, 90, 104, 27, 31, 97, 98)
    private val SHIFTS = intArrayOf(
      175, 64, 81, 189, 184, 230, 33, 220, 205, 227,
      195, 117, 10, 30, 72, 105, 108, 237, 69, 182,
      9, 207, 134, 251, 229, 11, 210, 224, 55, 21,
      158, 241, 107, 99, 40, 84, 39, 47, 209, 109,
      102, 118, 2, 216, 111, 120, 115, 65, 126, 252,
      246, 199, 166, 167, 54, 173, 48, 58, 226, 18,
      35, 4, 78, 180, 31, 135, 228, 176, 20, 215,
      139, 223, 79, 142, 163, 162, 43, 138, 17, 151,
      53, 200, 149, 94, 113, 240, 38, 203, 194, 88,
      161, 208, 124, 225, 24, 56, 87, 28, 170, 73,
      174, 238, 114, 172, 26, 98, 148, 211, 204, 3,
      121, 201, 16, 80, 213, 253, 159, 221, 82, 250,
      157, 164, 46, 188, 57, 0, 32, 51, 95, 89,
      136, 177, 127, 34, 234, 171, 70, 74, 15, 132,
      233, 67, 96, 92, 156, 247, 152, 141, 97, 178,
      242, 90, 196, 212, 146, 190, 165, 44, 153, 5,
      186, 61, 191, 116, 131, 1, 169, 60, 50, 75,
      83, 255, 37, 52, 147, 155, 29, 236, 231, 104,
      68, 101, 23, 76, 71, 112, 14, 179, 36, 197,
      154, 25, 103, 243, 181, 244, 91, 133, 217, 249,
      143, 202, 144, 232, 129, 6, 185, 59, 125, 45,
      122, 218, 85, 123, 8, 206, 42, 214, 100, 119,
      192, 93, 128, 187, 77, 160, 254, 62, 41, 183,
      193, 245, 49, 140, 27, 66, 22, 145, 219, 86,
      198, 235, 7, 63, 222, 150, 130, 19, 12, 110,
      106, 13, 137, 248, 239, 168
    )

    init {
      val count = unpackStrings("", 13, 20, 0)
      unpackStrings("", 17, 60, count)
    }

    // Each packed block holds consecutive entries; every entry after the first is preceded by a char with its length
    private fun unpackStrings(data: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = data.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          // Each char is XORed with the key combined with a mask that repeats every 7 positions.
          chars[i] = (chars[i].code xor (key xor CHAR_MASKS[i % 7])).toChar()
        }
        ENCODED_STRINGS[count++] = String(chars).intern()
        pos += length
        if (pos >= data.length) return count
        length = data[pos].code
        pos++
      }
    }

    // Decodes an entry of the packed table once and caches the result
    private fun decryptString(first: Int, second: Int, key: Int): String {
      // Only the low 16 bits select the table slot, so first and key must combine to an index
      // below 15.
      val index = (first xor key xor 0x2f0a) and 0xffff
      if (DECODED_STRINGS[index] == null) {
        val chars = ENCODED_STRINGS[index]!!.toCharArray()
        val shift = SHIFTS[chars[0].code and 0xff]
        val seed = second xor key
        // Both keys are reduced by the same table value and wrapped into 0..255. Example: low byte
        // 10 with shift 30 gives -20, which becomes 236.
        var evenKey = (seed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((seed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key turns right by 3 bits within a byte and is mixed with the decoded char, so
            // each even position depends on the earlier ones. Example: key 1 becomes 32 before the
            // XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        DECODED_STRINGS[index] = String(chars).intern()
      }
      return DECODED_STRINGS[index]!!
    }
  }
}
