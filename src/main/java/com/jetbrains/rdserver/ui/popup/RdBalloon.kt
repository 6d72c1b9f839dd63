/*
 * Shows a balloon on a remote client: it turns the balloon's Swing content into a BeBalloon model
 * and publishes it in the session's popup model map instead of painting it locally. show checks
 * whether the balloon may appear, registers the content with a ShowingContainer, builds the model
 * and attaches a position context taken from the tracker's component. It then subscribes to client
 * hide requests and to map removals, inserts the model and asks for layout. Every teardown path
 * goes through hideAndDispose, which a nested lifetime guards so its work runs once. Trace
 * messages are produced by companion helpers that unpack strings and decode them into a per-index
 * cache.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.ide.DataManager
import com.intellij.ide.ui.ShowingContainer
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonListener
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.status.InfoAndProgressPanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.PositionTracker
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.ide.model.BeBalloon
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorGutterContext
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.editors.textControlId
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.ActionListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JLayeredPane

class RdBalloon(
  private val session: ClientAppSession,
  private val settings: RdBalloonSettings,
) : Balloon {
    /**
     * Map shared by every balloon of this session, keyed by id; this balloon owns only the entry
     * under balloonRdMapId.
     */
    private val beBalloons = BackendPopupModelHost.getInstance(session).uiModel.beBalloons
    /**
     * Subscriptions and the content conversion made in show are bound to this lifetime, and its
     * liveness is what isDisposed, wasFadedOut and the hideAndDispose guard read.
     */
    private val lifetimeDefinition = BackendPopupModelHost.getInstance(session).defineNestedLifetime()
    private val lifetime = lifetimeDefinition.lifetime
    /**
     * idCounter is a companion-wide AtomicInteger, so each instance gets a distinct key; the first
     * balloon created gets 1.
     */
    private val balloonRdMapId = idCounter.incrementAndGet()
    /**
     * Stays null until show builds the model, so revalidate does nothing on a balloon that was
     * never shown.
     */
    private var balloonBeModel: BeBalloon? = null
    /**
     * A set, so adding the same listener twice registers it once; the copy-on-write iteration lets
     * a listener add others while an event is being fired.
     */
    private val myPopupListeners: MutableCollection<JBPopupListener> = CopyOnWriteArraySet()
    private var myOnClickListener: ActionListener? = null
    /**
     * Set by show after beforeShown listeners run and cleared by hideAndDispose; it blocks a
     * second show and backs wasFadedIn.
     */
    private var isShown = false
    private var showingContainer: ShowingContainer? = null

    /**
     * Wraps the point in a static tracker so that every show overload ends up in the tracker
     * version below.
     */
    override fun show(target: RelativePoint?, preferredPosition: Balloon.Position?) {
      show(PositionTracker.Static(target), preferredPosition)
    }

    /**
     * Anchors at the pane's top-left corner, above it; a null pane throws at the !! operator.
     */
    override fun show(pane: JLayeredPane?) {
      show(RelativePoint(pane!!, Point(0, 0)), Balloon.Position.above)
    }

    /**
     * Anchors at the component's centre, so a 200x100 component gives the point (100, 50); a null
     * component throws.
     */
    override fun showInCenterOf(component: JComponent?) {
      val size = component!!.getSize()
      show(RelativePoint(component, Point(size.width / 2, size.height / 2)), Balloon.Position.above)
    }

    override fun show(tracker: PositionTracker<Balloon>?, preferredPosition: Balloon.Position?) {
      val key = 48553705442096L.toInt()
      logger.trace(decodeString(-899795550 - 24979, -899795550 - 33736, key))
      // Content tagged as a fake balloon by the status bar panel is never published, and the call
      // returns before any state changes.
      val clientProperty = settings.content.getClientProperty(InfoAndProgressPanel.FAKE_BALLOON)
      if (clientProperty != null) {
        logger.trace(decodeString(-899795550 - 24980, -899795550 - 19123, key))
        return
      }
      // Notification balloons carry this flag and are likewise skipped, leaving isShown false.
      val balloonFlag = settings.content.getClientProperty(NotificationsManagerImpl.NOTIFICATION_BALLOON_FLAG)
      if (balloonFlag != null) {
        logger.trace(decodeString(-899795550 - 24985, 899795550 + 40518, key))
        return
      }
      // A second show while the balloon is up is ignored, so the map never gets a second
      // subscription or model for this id.
      if (isShown) {
        logger.trace(decodeString(-899795550 - 24986, 899795550 + 31620, key))
        return
      }
      // Only a present but invisible target component stops the show; a null tracker or null
      // component lets it continue.
      val component = tracker?.getComponent()
      if (component != null && !component.isVisible()) {
        logger.trace(decodeString(-899795550 - 24983, -899795550 - 20109, key))
        return
      }
      // beforeShown listeners run before isShown is set and before any model exists.
      fireBeforeShown()
      isShown = true
      // The project comes from the data context of the tracker's component; with no tracker or
      // component it is null and is passed to ShowingContainer.getInstance as such.
      val project = tracker?.component?.let { DataManager.getInstance().getDataContext(it).getProject() }
      showingContainer = ShowingContainer.getInstance(project)
      // Registered here and removed again in hideAndDispose.
      showingContainer?.add(settings.content)

      // The content is converted under the balloon's lifetime, so terminating it in hideAndDispose
      // also ends this conversion.
      val control = BeBehaviorControl(settings.content.toBeModel(TrackOptions(session = session, conversionContext = BeConversionContext.POPUP), lifetime))
      val beBalloon = BeBalloon(control, settings.toBeModel())
      // The position context is set on the model before the model is inserted into the map further
      // down.
      enrichContext(beBalloon, tracker, preferredPosition)
      balloonBeModel = beBalloon

      // Hide requests sent back through the model close the balloon with the OK flag they carry.
      beBalloon.hideWithResult.advise(lifetime) { isOk ->
          val resultKey = 79541606346242L.toInt()
          // Guarded so the string decoding and concatenation happen only when trace logging is on.
          if (logger.isTraceEnabled) {
            logger.trace(decodeString(-1188018480 - -27224, 1188018480 - 20926, resultKey) + isOk)
          }
          hideAndDispose(isOk)
      }

      // Listens to the whole shared map but acts only when this balloon's own key is removed; any
      // other add or remove is only traced.
      beBalloons.adviseAddRemove(lifetime) { addRemove, id, balloon ->
        val addRemoveKey = 45679933271084L.toInt()
        if (logger.isTraceEnabled) {
          logger.trace(decodeString(-1338880050 - -9021, 1338880050 + 11465, addRemoveKey) + addRemove +
                       decodeString(-1338880050 - -9020, -1338880050 - 4685, addRemoveKey) + id)
        }
        if (id == balloonRdMapId && addRemove === AddRemove.Remove) {
          if (logger.isTraceEnabled) {
            logger.trace(decodeString(-1338880050 - -9023, -1338880050 - 12226, addRemoveKey) + id)
          }
          // A removal made by another party closes the balloon as cancelled. When hideAndDispose
          // removes the entry itself, the lifetime has already ended, so this subscription is gone
          // by then.
          hideAndDispose(false)
        } else {
          logger.trace(decodeString(-1338880050 - -9022, -1338880050 - 12837, addRemoveKey))
        }
      }

      if (logger.isTraceEnabled) {
        logger.trace(decodeString(-899795550 - 24989, -899795550 - 43564, key) + balloonRdMapId +
                     decodeString(-899795550 - 24990, 899795550 + 41381, key))
      }
      // Inserted only after both subscriptions exist, so a hide request or removal for this id
      // reaches the handlers above.
      beBalloons[balloonRdMapId] = beBalloon

      // Layout is requested after the model is in the map; revalidate fires the same signal later.
      beBalloon.updateLayout.fire(Unit)

      // Application-wide BalloonListener subscribers hear of the show last, after the model is
      // published.
      balloonListener.balloonShown(this)
    }

    /**
     * Looks up the message bus publisher on each access instead of caching it.
     */
    private val balloonListener: BalloonListener
      get() = ApplicationManager.getApplication().messageBus.syncPublisher(BalloonListener.TOPIC)

    /**
     * Picks one of three context kinds (editor text, editor gutter, or a generic point) from the
     * component under the tracked point. If the tracker is null or yields no location, no context
     * is set. For a static tracker the component comes from the point itself, otherwise from the
     * tracker.
     */
    private fun enrichContext(beBalloon: BeBalloon, tracker: PositionTracker<Balloon>?, preferredPosition: Balloon.Position?) {
      val rdPoint = tracker?.recalculateLocation(this) ?: return
      val position = BeUtil.toBePosition(preferredPosition)
      val component = if (tracker is PositionTracker.Static<*>) rdPoint.originalComponent else tracker.component

      if (component is EditorComponentImpl) {
        // An editor context that the provider already resolves is used as is. An anchor context
        // also passes this check, since the code assigns it to a variable of the editor context
        // type.
        val context = BeBackendContextProvider.getPointContext(session, rdPoint, null)
        if (context is BePopupPositionEditorContext) {
          beBalloon.context.set(context)
          return
        }

        val editor: EditorImpl = component.getEditor()
        // Without a text control id for the editor no context is set at all.
        val textControlId = editor.textControlId ?: return
        val anchorPosition = editor.getUserData<VisualPosition?>(PopupFactoryImpl.ANCHOR_POPUP_POSITION)

        val ctx: BePopupPositionEditorContext
        // With no anchor user data on the editor, only the editor id and preferred position are
        // sent; otherwise the visual anchor is turned into a logical line, column and lean
        // direction.
        if (anchorPosition == null) {
          ctx = BePopupPositionEditorContext(textControlId, position)
        } else {
          val logicalPosition = editor.visualToLogicalPosition(anchorPosition)
          val anchor = BeEditorAnchor(logicalPosition.line, logicalPosition.column, logicalPosition.leansForward)
          ctx = BePopupPositionEditorAnchorContext(anchor, textControlId, position)
        }

        beBalloon.context.set(ctx)
      } else if (component is EditorGutterComponentEx) {
        val editor = component.getEditor()

        // Gutters of editors that are not EditorImpl, or that lack a synchronizer or text control
        // id, get no context.
        val editorImpl = editor as? EditorImpl ?: return
        val synchronizer = BackendEditorHost.getSynchronizer(editorImpl)

        val textControlId = synchronizer?.textControlId ?: return
        // The gutter line is computed from the original point's pixel coordinates in editor space.
        val line = editorImpl.xyToLogicalPosition(rdPoint.originalPoint).line
        val context = BePopupPositionEditorGutterContext(line, position = position, editorId = textControlId)

        beBalloon.context.set(context)
      } else {
        // Any other component gets whatever point context the provider finds, with the preferred
        // position; a null result leaves the context unset.
        val context = BeBackendContextProvider.getPointContext(session, rdPoint, position = position)
        if (context != null) {
          beBalloon.context.set(context)
        }
      }
    }

    override fun setBounds(bounds: Rectangle?) {
      // nothing
    }

    override fun getPreferredSize(): Dimension {
      return Dimension(0, 0)
    }

    /**
     * Listeners receive beforeShown from show and onClosed from hideAndDispose.
     */
    override fun addListener(listener: JBPopupListener) {
      myPopupListeners.add(listener)
    }

    private fun fireBeforeShown() {
      for (listener in myPopupListeners) {
        listener.beforeShown(LightweightWindowEvent(this))
      }
    }

    /**
     * The result flag is the one given to hideAndDispose: true only from hide(true) or a client
     * hide request carrying OK.
     */
    private fun fireOnClosed(result: Boolean) {
      for (listener in myPopupListeners) {
        listener.onClosed(LightweightWindowEvent(this, result))
      }
    }

    /**
     * Closes as cancelled, the same as hide(false) and dispose.
     */
    override fun hide() {
      logger.trace(decodeString(2010613800 + 50534, 2010613800 + 54460, 114239550788286L.toInt()))

      hideAndDispose(false)
    }

    override fun hide(ok: Boolean) {
      val key = 50425970095924L.toInt()
      logger.trace(decodeString(-1240970760 - -24079, 1240970760 - 20570, key) + ok +
                   decodeString(-1240970760 - -24078, 1240970760 - 28376, key))
      hideAndDispose(ok)
    }

    /**
     * Teardown shared by hide, dispose, client hide requests and map removal. The lifetime check
     * makes every call after the first return early.
     */
    private fun hideAndDispose(isOk: Boolean) {
      val key = 78504345771373L.toInt()
      logger.trace(decodeString(933480540 + 63972, 933611610 - 55942, key) + isOk)

      if (lifetimeDefinition.isNotAlive) {
        logger.trace(decodeString(933480540 + 63973, -933480540 - 63026, key))

        return
      }

      logger.trace(decodeString(933480540 + 63974, 933611610 - 61786, key))

      // Cleared before teardown, so wasFadedIn turns false at once.
      isShown = false
      showingContainer?.remove(settings.content)

      logger.trace(decodeString(933480540 + 63975, -933611610 + 53376, key))

      // Ending the lifetime drops the hide and map subscriptions and the content conversion, and
      // makes isDisposed and wasFadedOut report true.
      lifetimeDefinition.terminate()

      // onClosed listeners run after termination, so they already see the balloon as disposed.
      fireOnClosed(isOk)

      logger.trace(decodeString(933480540 + 63976, -933480540 - 65453, key) + balloonRdMapId +
                   decodeString(933480540 + 63977, -933480540 - 48772, key))
      // Removing the entry happens after termination, so this balloon's own map listener no longer
      // reacts to it.
      beBalloons.remove(balloonRdMapId)

      // Disposer calls dispose, which comes back here and stops at the lifetime guard.
      Disposer.dispose(this)
    }

    override fun setAnimationEnabled(enabled: Boolean) {
      // nothing
    }

    /**
     * True only between a successful show and the following hide.
     */
    override fun wasFadedIn(): Boolean {
      return isShown
    }

    override fun wasFadedOut(): Boolean {
      return !lifetime.isAlive
    }

    override fun isDisposed(): Boolean {
      return !lifetime.isAlive
    }

    /**
     * Writes into the settings object whose model show builds with settings.toBeModel.
     */
    override fun setTitle(title: String?) {
      settings.title = title
    }

    override fun dispose() {
      hideAndDispose(false)
    }

    /**
     * Asks for a new layout of the published model; it does nothing before show has run.
     */
    override fun revalidate() {
      balloonBeModel?.updateLayout?.fire(Unit)
    }

    /**
     * The tracker argument is not used; this behaves exactly like revalidate().
     */
    override fun revalidate(tracker: PositionTracker<Balloon>) {
      balloonBeModel?.updateLayout?.fire(Unit)
    }

    fun setOnClickListener(onClickListener: ActionListener?) {
      myOnClickListener = onClickListener
    }

    companion object {

      /**
       * Filled once when the class initializes. decodedStrings is a lazy cache of up to 31 decoded
       * entries under the same indices.
       */
      private val encodedStrings: Array<String?> = unpackStrings()
      private val decodedStrings = arrayOfNulls<String>(31)

      private val logger = Logger.getInstance(RdBalloon::class.java)
      /**
       * Shared by all instances, so ids grow across every balloon of every session in the process.
       */
      private val idCounter = AtomicInteger()

      // Two packed blobs of masked chunks; every chunk after the first of a blob is prefixed by its length.
      private fun unpackStrings(): Array<String?> {
        // Each triple gives a blob, the length of its first chunk and a mask. Chunks from both
        // blobs go into one array, in order.
        val result = arrayOfNulls<String>(31)
        var count = 0
        for ((packed, firstLength, mask) in arrayOf(Triple("", 7, 22), Triple("", 28, 126))) {
          var length = firstLength
          var offset = 0
          while (true) {
            val chars = packed.substring(offset, offset + length).toCharArray()
            for (j in chars.indices) {
              // The salt cycles with the position inside the chunk, so position 8 uses the same
              // salt as position 1.
              val salt = when (j % 7) {
                0 -> 71
                1 -> 60
                2 -> 4
                3 -> 59
                4 -> 121
                5 -> 55
                else -> 3
              }
              // Each character is XORed with the mask combined with the salt for its position.
              chars[j] = (chars[j].code xor (mask xor salt)).toChar()
            }
            result[count++] = String(chars).intern()
            offset += length
            // The loop stops as soon as the offset reaches the blob's end; otherwise the next
            // character is read as the following chunk's length and skipped.
            if (offset >= packed.length) {
              break
            }
            length = packed[offset].code
            offset++
          }
        }
        return result
      }

      // Decodes the packed string selected by the given index key, caching the result.
      private fun decodeString(i: Int, i2: Int, i3: Int): String {
        // Kotlin evaluates these infix operators left to right: the two keys and a constant are
        // XORed, then cut to 16 bits. The result must be below 31, or the array access throws.
        val index = i xor i3 xor 24381 and 65535
        // Each index is decoded at most once; later calls return the cached string.
        if (decodedStrings[index] == null) {
          val chars = encodedStrings[index]!!.toCharArray()
          // The low byte of the stored string's first character picks a value from the table
          // below; only 255 is missing from it and keeps the initial value.
          val n = chars[0].toInt() and 255
          var n2 = 219
          when (n) {
            0 -> n2 = 66
            1 -> n2 = 252
            2 -> n2 = 127
            3 -> n2 = 134
            4 -> n2 = 88
            5 -> n2 = 171
            6 -> n2 = 239
            7 -> n2 = 245
            8 -> n2 = 103
            9 -> n2 = 107
            10 -> n2 = 3
            11 -> n2 = 164
            12 -> n2 = 96
            13 -> n2 = 243
            14 -> n2 = 242
            15 -> n2 = 155
            16 -> n2 = 71
            17 -> n2 = 213
            18 -> n2 = 80
            19 -> n2 = 35
            20 -> n2 = 148
            21 -> n2 = 215
            22 -> n2 = 185
            23 -> n2 = 166
            24 -> n2 = 137
            25 -> n2 = 95
            26 -> n2 = 186
            27 -> n2 = 163
            28 -> n2 = 194
            29 -> n2 = 220
            30 -> n2 = 221
            31 -> n2 = 237
            32 -> n2 = 210
            33 -> n2 = 205
            34 -> n2 = 72
            35 -> n2 = 178
            36 -> n2 = 150
            37 -> n2 = 200
            38 -> n2 = 86
            39 -> n2 = 132
            40 -> n2 = 224
            41 -> n2 = 42
            42 -> n2 = 17
            43 -> n2 = 41
            44 -> n2 = 89
            45 -> n2 = 159
            46 -> n2 = 37
            47 -> n2 = 16
            48 -> n2 = 209
            49 -> n2 = 190
            50 -> n2 = 90
            51 -> n2 = 81
            52 -> n2 = 174
            53 -> n2 = 112
            54 -> n2 = 5
            55 -> n2 = 45
            56 -> n2 = 214
            57 -> n2 = 177
            58 -> n2 = 226
            59 -> n2 = 212
            60 -> n2 = 211
            61 -> n2 = 229
            62 -> n2 = 161
            63 -> n2 = 10
            64 -> n2 = 191
            65 -> n2 = 146
            66 -> n2 = 175
            67 -> n2 = 4
            68 -> n2 = 234
            69 -> n2 = 59
            70 -> n2 = 116
            71 -> n2 = 82
            72 -> n2 = 29
            73 -> n2 = 167
            74 -> n2 = 202
            75 -> n2 = 0
            76 -> n2 = 30
            77 -> n2 = 63
            78 -> n2 = 130
            79 -> n2 = 193
            80 -> n2 = 98
            81 -> n2 = 246
            82 -> n2 = 158
            83 -> n2 = 248
            84 -> n2 = 216
            85 -> n2 = 176
            86 -> n2 = 241
            87 -> n2 = 33
            88 -> n2 = 254
            89 -> n2 = 22
            90 -> n2 = 64
            91 -> n2 = 12
            92 -> n2 = 227
            93 -> n2 = 172
            94 -> n2 = 99
            95 -> n2 = 106
            96 -> n2 = 13
            97 -> n2 = 92
            98 -> n2 = 102
            99 -> n2 = 49
            100 -> n2 = 173
            101 -> n2 = 144
            102 -> n2 = 113
            103 -> n2 = 14
            104 -> n2 = 70
            105 -> n2 = 138
            106 -> n2 = 207
            107 -> n2 = 91
            108 -> n2 = 236
            109 -> n2 = 77
            110 -> n2 = 122
            111 -> n2 = 28
            112 -> n2 = 149
            113 -> n2 = 109
            114 -> n2 = 249
            115 -> n2 = 40
            116 -> n2 = 222
            117 -> n2 = 147
            118 -> n2 = 36
            119 -> n2 = 157
            120 -> n2 = 61
            121 -> n2 = 255
            122 -> n2 = 68
            123 -> n2 = 152
            124 -> n2 = 123
            125 -> n2 = 121
            126 -> n2 = 60
            127 -> n2 = 139
            128 -> n2 = 142
            129 -> n2 = 7
            130 -> n2 = 101
            131 -> n2 = 197
            132 -> n2 = 231
            133 -> n2 = 108
            134 -> n2 = 247
            135 -> n2 = 141
            136 -> n2 = 119
            137 -> n2 = 126
            138 -> n2 = 74
            139 -> n2 = 117
            140 -> n2 = 232
            141 -> n2 = 135
            142 -> n2 = 93
            143 -> n2 = 240
            144 -> n2 = 179
            145 -> n2 = 53
            146 -> n2 = 50
            147 -> n2 = 15
            148 -> n2 = 184
            149 -> n2 = 115
            150 -> n2 = 54
            151 -> n2 = 73
            152 -> n2 = 128
            153 -> n2 = 114
            154 -> n2 = 87
            155 -> n2 = 151
            156 -> n2 = 1
            157 -> n2 = 182
            158 -> n2 = 100
            159 -> n2 = 18
            160 -> n2 = 223
            161 -> n2 = 78
            162 -> n2 = 165
            163 -> n2 = 136
            164 -> n2 = 140
            165 -> n2 = 131
            166 -> n2 = 104
            167 -> n2 = 238
            168 -> n2 = 75
            169 -> n2 = 79
            170 -> n2 = 233
            171 -> n2 = 47
            172 -> n2 = 204
            173 -> n2 = 253
            174 -> n2 = 160
            175 -> n2 = 208
            176 -> n2 = 189
            177 -> n2 = 2
            178 -> n2 = 125
            179 -> n2 = 83
            180 -> n2 = 57
            181 -> n2 = 180
            182 -> n2 = 110
            183 -> n2 = 94
            184 -> n2 = 20
            185 -> n2 = 143
            186 -> n2 = 39
            187 -> n2 = 183
            188 -> n2 = 67
            189 -> n2 = 38
            190 -> n2 = 56
            191 -> n2 = 23
            192 -> n2 = 26
            193 -> n2 = 153
            194 -> n2 = 124
            195 -> n2 = 19
            196 -> n2 = 55
            197 -> n2 = 162
            198 -> n2 = 6
            199 -> n2 = 48
            200 -> n2 = 187
            201 -> n2 = 188
            202 -> n2 = 199
            203 -> n2 = 27
            204 -> n2 = 181
            205 -> n2 = 11
            206 -> n2 = 201
            207 -> n2 = 31
            208 -> n2 = 206
            209 -> n2 = 170
            210 -> n2 = 65
            211 -> n2 = 46
            212 -> n2 = 250
            213 -> n2 = 105
            214 -> n2 = 230
            215 -> n2 = 225
            216 -> n2 = 76
            217 -> n2 = 168
            218 -> n2 = 218
            219 -> n2 = 51
            220 -> n2 = 84
            221 -> n2 = 8
            222 -> n2 = 32
            223 -> n2 = 9
            224 -> n2 = 58
            225 -> n2 = 25
            226 -> n2 = 192
            227 -> n2 = 129
            228 -> n2 = 111
            229 -> n2 = 156
            230 -> n2 = 169
            231 -> n2 = 251
            232 -> n2 = 120
            233 -> n2 = 196
            234 -> n2 = 228
            235 -> n2 = 203
            236 -> n2 = 43
            237 -> n2 = 97
            238 -> n2 = 44
            239 -> n2 = 69
            240 -> n2 = 198
            241 -> n2 = 133
            242 -> n2 = 85
            243 -> n2 = 235
            244 -> n2 = 24
            245 -> n2 = 154
            246 -> n2 = 195
            247 -> n2 = 62
            248 -> n2 = 21
            249 -> n2 = 244
            250 -> n2 = 52
            251 -> n2 = 217
            252 -> n2 = 118
            253 -> n2 = 145
            254 -> n2 = 34
          }
          // The low byte of i2 xor i3, minus the table value, wrapped into 0..255: for example 10
          // - 30 = -20 becomes 236.
          var n3 = (i2 xor i3 and 255) - n2
          if (n3 < 0) {
            n3 += 256
          }
          // The second key works the same way on bits 8 to 15 of i2 xor i3.
          var n4 = (i2 xor i3 and 65535 ushr 8) - n2
          if (n4 < 0) {
            n4 += 256
          }
          // Characters at even positions use the first key and those at odd positions use the
          // second. After each character its key is rotated left by 5 within a byte and mixed with
          // the character just produced, so each output depends on all earlier ones in its half.
          for (i4 in chars.indices) {
            if (i4 % 2 == 0) {
              chars[i4] = (chars[i4].toInt() xor n3).toChar()
              n3 = (n3 shl 5 or (n3 ushr 3) xor chars[i4].toInt() and 255)
            } else {
              chars[i4] = (chars[i4].toInt() xor n4).toChar()
              n4 = (n4 shl 5 or (n4 ushr 3) xor chars[i4].toInt() and 255)
            }
          }
          // Interned and cached, so repeated trace calls with the same index skip the decoding
          // loop.
          decodedStrings[index] = String(chars).intern()
        }
        return decodedStrings[index]!!
      }
    }
}
