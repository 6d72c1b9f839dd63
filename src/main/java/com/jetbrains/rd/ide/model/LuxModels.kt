package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.RdBindableBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal

data class LxPoint(val x: Int, val y: Int)

data class LxDimension(val width: Int, val height: Int)

data class LxCursor(val type: Int)

/** A client screen: its bounds and scale. */
data class LxGraphicsConfiguration(val screenId: String, val x: Int, val y: Int, val width: Int, val height: Int, val scale: Double)

/** A picture of a window, drawn on the backend and shown by the client. */
class LxFrame(val width: Int, val height: Int, val pixels: IntArray)

sealed class LxEvent

enum class LxMouseEventType { Pressed, Released, Clicked, Moved, Dragged }

class LxMouseEvent(val type: LxMouseEventType, val x: Int, val y: Int, val button: Int, val modifiers: Int) : LxEvent()

/** [id] is the AWT key event id (pressed, released, typed). */
class LxKeyEvent(val id: Int, val keyCode: Int, val keyChar: Char, val modifiers: Int) : LxEvent()

/** A component of a lux window that the client shows by its own means. */
sealed class LxLocalComponent

class LxLocalBeControl(val control: BeControl) : LxLocalComponent()

data class LxLocalComponentId(val id: Int)

/** Which side lays out a lux panel. */
enum class LuxLayoutSource { Frontend }

sealed class LxWindowRef

class LxIdeFrameRef : LxWindowRef()

class LxNonLuxWindowRef : LxWindowRef()

class LxLuxWindowRef(val luxId: Int) : LxWindowRef()

/** A backend window that a client shows ("lux"): the client reports place, size and input; the backend the rest. */
class LxPanel(val layoutSource: LuxLayoutSource = LuxLayoutSource.Frontend) : RdBindableBase() {
  val position = RdOptionalProperty<LxPoint>()
  val size = RdOptionalProperty<LxDimension>()
  val preferredSize = RdOptionalProperty<LxDimension>()
  val visible = RdOptionalProperty<Boolean>()
  val graphicsConfiguration = RdOptionalProperty<LxGraphicsConfiguration>()
  val cursor = RdOptionalProperty<LxCursor>()
  val events = RdSignal<LxEvent>()
  val unprocessedKeyEvents = RdSignal<LxKeyEvent>()
  val frames = RdSignal<LxFrame>()
  val requestRepaint = RdCall<Unit, Unit>()
  val localComponents = RdMap<LxLocalComponentId, LxLocalComponent>()
}
