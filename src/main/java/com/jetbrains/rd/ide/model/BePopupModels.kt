/*
 * Describes where client popups and balloons appear and how they report back. Placement can be
 * relative to a component anchor, the active window, the data context, the focus, a screen point,
 * an editor, an editor anchor or a gutter line. Popups are BeControl subclasses that report their
 * result, loading and resizing; balloons have a changeable position and a hide signal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

data class RdFileId(val url: String)

class IconModel(val id: String)

/**
 * Nine points on a 3x3 grid. BePopupRelativePoint pairs one point on the component with one on the
 * popup, for example BOTTOM_LEFT with TOP_LEFT.
 */
enum class BeComponentAnchor { TOP_LEFT, TOP, TOP_RIGHT, LEFT, CENTER, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT }

data class BeEditorAnchor(val line: Int, val column: Int, val leansForward: Boolean)

/** The [componentAnchor] point of the component [componentId] where the popup puts its [popupAnchor] point. */
data class BePopupRelativePoint(val componentId: UIElementId, val componentAnchor: BeComponentAnchor, val popupAnchor: BeComponentAnchor)

/** Where the client shows a popup or a balloon. */
sealed class BePopupPositionContext
class BePopupPositionComponentContext(val relativePoint: BePopupRelativePoint) : BePopupPositionContext()
class BePopupPositionActiveWindowContext(val projectId: String?) : BePopupPositionContext()
class BePopupPositionDataContextContext : BePopupPositionContext()
class BePopupPositionFocusContext : BePopupPositionContext()
class BePopupPositionScreenPointContext(val x: Int, val y: Int, val position: BePosition? = null) : BePopupPositionContext()
open class BePopupPositionEditorContext(val editorId: String, val position: BePosition? = null) : BePopupPositionContext()
/**
 * This is a subclass of the editor context, so a when over contexts must test it before
 * BePopupPositionEditorContext, or the broader branch catches it.
 */
class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, editorId: String, position: BePosition? = null) : BePopupPositionEditorContext(editorId, position)
/**
 * This is not an editor-context subclass, and editorId comes last without a default, so passing it
 * positionally also requires passing position.
 */
class BePopupPositionEditorGutterContext(val line: Int, val position: BePosition? = null, val editorId: String) : BePopupPositionContext()

/** A popup shown by the client; [result] tells how it was closed. */
class BeAbstractPopup(val content: BeControl, val context: BePopupPositionContext?) : BeControl() {
  val isBound: Boolean get() = true
  val result = Property<DialogResult?>(null)
  val loaded = Signal<Unit>()
  val resize = Signal<BeControlSize>()
}

class BeBalloonSettings(val title: String?)

class BeBalloon(val control: BeControl, val settingsModel: BeBalloonSettings) {
  /**
   * Unlike a popup's fixed context, a balloon's context is a property that starts null and can
   * change after creation.
   */
  val context = Property<BePopupPositionContext?>(null)
  val hideWithResult = Signal<Boolean>()
  val updateLayout = Signal<Unit>()
}

/** The popups and balloons a client shows, by id. */
class BePopupsModel {
  val activePopups = ViewableMap<Int, BeAbstractPopup>()
  val beBalloons = ViewableMap<Int, BeBalloon>()
}
