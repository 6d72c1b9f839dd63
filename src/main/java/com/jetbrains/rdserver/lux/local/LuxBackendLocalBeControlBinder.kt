/*
 * Decides which Swing components in a Lux UI tree are bound locally as backend controls, then
 * binds them. The caller asks accept about each component, and ACCEPT_SKIP_SUBTREE claims the
 * component and everything under it. For a claimed component, bind turns it into a model using the
 * adapter's session and suppresses painting of its editors while the lifetime lasts. It then
 * reports a host component, which is the scroll pane for editors. Log messages come from a packed
 * string table in the companion, decoded on first use and cached.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import java.awt.Component
import java.awt.Dialog
import java.awt.Window

import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {
  /**
   * Checks run in order and the first match returns. Consoles and editors are claimed only if
   * their extra checks pass, otherwise they fall through to DO_NOT_ACCEPT. JBCef browser panels
   * are always claimed.
   */
  override fun accept(component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.AcceptBehavior {
    if (RemoteTransferUIManager.isWellBeControlizable(component)) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    if (component is ConsoleViewImpl) {
      if (shouldAcceptComponent(component)) {
        return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
      }
    }

    if (component is EditorComponentImpl) {
      if (shouldAcceptEditor(component, adapter)) return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    if (component is JBCefBrowser.MyPanel) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    return LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT
  }

  /**
   * Rejects an editor if it is forbidden, is a diff editor, or sits in a window marked as a
   * settings host. It also rejects one in a modal window or under a modal owner, or one whose
   * component has a JScrollPane on its parent chain.
   */
  private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
    with(component.editor) {
      if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(this)) return false
      if (editorKind == EditorKind.DIFF) return false
    }

    // The property is compared with true, so an absent or null property, or a window that is not a
    // RootPaneContainer, does not count as a settings host.
    if ((adapter.window as? RootPaneContainer)?.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) return false

    if (adapter.window.isWindowOrItsAncestorModal()) return false

    if (component.editor.component.isInsideScrollPane()) return false
    return true
  }

  private fun shouldAcceptComponent(c: JComponent): Boolean {
    return !RemoteTransferUIManager.isBeControlizationForbiddenInLux(c)
  }

  /**
   * Walks the parent chain until parent is null and stops at the first JScrollPane found.
   */
  private fun Component.isInsideScrollPane(): Boolean = TreeTraverse.pathToRoot(this) { it.parent }.any { it is JScrollPane }

  override fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.BindingInfo? {
    val session = adapter.session
    // Conversion needs the session, so without one the error is logged and null is returned,
    // meaning no binding is made.
    if (session == null) {
      logger.error(decryptString(1107865897, -1107884964, -1107858584) + adapter)
      return null
    }
    val control =
      component.toBeModel(TrackOptions(session = session, beConversionContext = BeConversionContext.LUX), lifetime)
    suppressPainting(component, lifetime)
    val hostComponent = getHostComponent(component)
    return LuxBackendLocalBinder.BindingInfo(LxLocalBeControl(control), hostComponent)
  }

  private fun suppressPainting(component: JComponent, lifetime: Lifetime) {
    // Covers the kinds accept can claim. The LanguageConsoleImpl branch comes before
    // ConsoleViewImpl, so that console type has both its output and input editors suppressed.
    // Other components claimed through isWellBeControlizable reach the else branch and only log a
    // warning.
    when (component) {
      is EditorComponentImpl -> {
        suppressEditorPainting(component.editor, lifetime)
      }

      is LanguageConsoleImpl -> {
        suppressEditorPainting(component.editor as EditorImpl, lifetime)
        suppressEditorPainting(component.consoleEditor as EditorImpl, lifetime)
      }

      is ConsoleViewImpl -> {
        suppressEditorPainting(component.editor as EditorImpl, lifetime)
      }

      is JBCefBrowser.MyPanel -> {
        //noop for embedded browsers
      }

      else -> {
        logger.warn(decryptString(1331700599, 1331720328, -1331693254) + component)
      }
    }
  }

  private fun suppressEditorPainting(editor: EditorImpl, lifetime: Lifetime) {
    // The suppressing action runs only if the lifetime is still alive, and the restoring action
    // runs when the lifetime ends, so painting resumes once the binding is dropped.
    lifetime.bracketIfAlive({ editor.suppressPainting(true) },
                            { editor.suppressPainting(false) })
  }

  /**
   * Returns the editor's scroll pane for editor components, otherwise the component itself.
   */
  private fun getHostComponent(component: JComponent): JComponent {
    return when (component) {
      is EditorComponentImpl -> {
        component.editor.scrollPane
      }

      else -> {
        component
      }
    }
  }

  /**
   * Recurses up the owner chain and returns false when it reaches a window without an owner. For
   * example, a non-modal dialog owned by a modal dialog returns true.
   */
  private fun Window.isWindowOrItsAncestorModal(): Boolean {
    if (this is Dialog && this.isModal) {
      return true
    }
    return owner?.isWindowOrItsAncestorModal() ?: false
  }

  companion object {
    private val CHUNK_MASK = intArrayOf(43, 73, 49, 70, 105, 22, 96)

    private val STRING_KEY_TABLE = intArrayOf(
      161, 144, 23, 142, 254, 119, 220, 231, 131, 163, 197, 137, 139, 116, 169, 173,
      193, 172, 199, 65, 10, 160, 232, 94, 235, 242, 107, 236, 35, 79, 7, 34,
      165, 167, 138, 101, 59, 191, 6, 82, 61, 62, 150, 176, 205, 253, 152, 111,
      18, 88, 195, 45, 243, 73, 214, 11, 250, 9, 219, 246, 149, 105, 110, 89,
      32, 133, 115, 21, 86, 56, 211, 247, 91, 25, 141, 31, 187, 129, 238, 154,
      239, 52, 171, 75, 41, 223, 126, 148, 234, 3, 14, 114, 16, 38, 74, 24,
      245, 168, 226, 55, 44, 212, 151, 66, 27, 19, 97, 175, 36, 244, 228, 77,
      47, 233, 4, 186, 134, 53, 179, 12, 39, 100, 96, 194, 204, 240, 189, 90,
      68, 229, 157, 13, 209, 155, 196, 125, 76, 224, 80, 71, 132, 177, 64, 185,
      49, 87, 210, 93, 1, 0, 67, 63, 121, 215, 198, 252, 143, 104, 95, 225,
      147, 81, 102, 50, 248, 70, 42, 103, 122, 108, 26, 237, 213, 255, 120, 58,
      85, 118, 180, 206, 221, 98, 30, 241, 17, 29, 109, 159, 92, 170, 251, 57,
      72, 184, 183, 162, 84, 201, 48, 60, 178, 227, 203, 216, 188, 217, 182, 33,
      130, 174, 40, 117, 156, 140, 69, 128, 192, 200, 20, 106, 37, 249, 2, 99,
      113, 22, 207, 5, 164, 146, 145, 8, 112, 135, 123, 51, 83, 54, 166, 190,
      136, 127, 43, 28, 15, 124, 222, 181, 218, 153, 158, 202, 230, 208, 78, 46
    )

    /**
     * Filled once when the companion is initialised, with one entry per slot 0..14.
     */
    private val encryptedStrings: Array<String?> = buildStringTable()
    /**
     * Per-slot cache of decoded strings, filled lazily by decryptString.
     */
    private val decryptedStrings: Array<String?> = arrayOfNulls(15)

    private val logger = Logger.getInstance(LuxBackendLocalBeControlBinder::class.java)

    private fun buildStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(15)
      // The second call writes its entries after the first call's, starting at the count the first
      // call returned.
      val count = unpackStrings("", 14, 9, table, 0)
      unpackStrings("", 2, 87, table, count)
      return table
    }

    // Each chunk after the first is prefixed by a char holding its length.
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      var count = start
      var offset = 0
      var length = firstLength
      while (true) {
        val chars = blob.substring(offset, offset + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor CHUNK_MASK[i % 7])).toChar()
        }
        table[count++] = String(chars).intern()
        offset += length
        // Unpacking stops once the offset reaches the end of the blob. Otherwise the next char is
        // read as the length of the following chunk.
        if (offset >= blob.length) return count
        length = blob[offset].code
        offset++
      }
    }

    // Decodes an entry of the packed string table and caches the result.
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // The slot is the low 16 bits of index XOR key XOR a constant, and it must land within 0..14
      // for both arrays.
      val slot = (index xor key xor 0xffffda46.toInt()) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the first encoded char selects an offset from STRING_KEY_TABLE. That
      // offset is subtracted modulo 256 from both starting keys.
      val offset = STRING_KEY_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      // Even positions start from the low byte of seed XOR key, and odd positions start from its
      // second byte.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // After each char the running key is rotated right by 3 within 8 bits and XORed with the
          // decoded char. This makes each output depend on all earlier chars of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interned and stored in the cache, so later calls for the same slot return it without
      // decoding again.
      val decoded = String(chars).intern()
      decryptedStrings[slot] = decoded
      return decoded
    }
  }
}
