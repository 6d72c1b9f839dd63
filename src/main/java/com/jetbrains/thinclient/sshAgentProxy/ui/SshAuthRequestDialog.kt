/*
 * Builds the dialog a user answers when a process asks to use SSH keys: it shows the requester's
 * pid and executable, lets the user pick between the local agent and a specific key file, choose
 * an access type, and reveal the requester's command line or process tree. Every control is bound
 * to fields of AuthDialogState, but those fields change only when applyChangesToState runs. A
 * single commandLineVisible property drives both the toggle link's text and the visibility of the
 * command-line area below the form. Every label text comes from the message bundle, using keys
 * produced by the companion object's decodeString.
 */
package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toNullableProperty
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.thinclient.PlatformFrontendSplitBundle.message
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.awt.BorderLayout
import java.awt.Dimension
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities
import kotlin.io.path.exists

/**
 * The whole UI is built in the constructor, so the requester info and the state must be ready
 * before construction; coroutineScope only hosts the key path watcher started while building.
 */
class SshAuthRequestDialog(
  private val coroutineScope: CoroutineScope,
  private val authDialogState: AuthDialogState,
  requesterProcess: SshRequesterProcessInfo
) : DialogBuilder() {

  /**
   * Starts hidden; flipped by the link, with listeners that update the link text and the scroll
   * pane's visibility.
   */
  private val commandLineVisible = AtomicProperty(false)
  /**
   * Kept separately because the panel handed to the builder is a plain BorderLayout wrapper, and
   * only this DSL panel holds the bindings.
   */
  private val dialogPanel: DialogPanel
  init {
    // The first element is the wrapper shown in the dialog; the second is the bound form inside
    // it.
    val panelPair = createAuthRequestPanel(authDialogState, requesterProcess)

    this.dialogPanel = panelPair.second

    setCenterPanel(panelPair.first)
    addCancelAction()
      .setText(message(decodeString(-1935117480 - -5581, 1935117480 - 20466, 40538261206901L.toInt())))
    addOkAction()
      .setText(message(decodeString(-1935117480 - -5578, -1935117480 - -14822, 40538261206901L.toInt())))
    setTitle(message(decodeString(-1935117480 - -5579, 1935117480 - (-31783).toChar().code, 40538261206901L.toInt())))
  }

  /**
   * Pushes the current control values through bindText, bind and bindItem into authDialogState;
   * until this is called the state keeps its previous values.
   */
  fun applyChangesToState() {
    dialogPanel.apply()
  }

  private fun createAuthRequestPanel(
    authDialogState: AuthDialogState,
    requesterProcess: SshRequesterProcessInfo
  ): Pair<JPanel, DialogPanel> {
    fun Panel.forwardingTypeRadioButtons() {
      // Each radio button carries a ForwardingType value, and the group's bind at the end writes
      // the selected one to connectionParams.forwardingType.
      buttonsGroup("") {
        row {
          radioButton(message(decodeString(1075953630 - (-30902).toChar().code, 1075953630 - 23261, 11417098979026L.toInt())), ForwardingType.LocalAgent)
            .gap(RightGap.SMALL)
          icon(AllIcons.General.ContextHelp)
            .applyToComponent {
              toolTipText = message(decodeString(702666270 + 4590, 702666270 + 6243, 96409833559627L.toInt()))
            }
        }

        row {
          val keyPathRadioButton = radioButton(message(decodeString(2043381300 - (-11343).toChar().code, -2043381300 - -(-29407).toChar().code, 5207543680203L.toInt())), ForwardingType.SpecifiedKey)
            .gap(RightGap.SMALL)

          // Editing the path selects the SpecifiedKey button, so typing a key switches the
          // forwarding type without a second click.
          val keyTextField = textFieldWithBrowseButton(message(decodeString(2043381300 - (-11344).toChar().code, 2043381300 - (-4750).toChar().code, 5207543680203L.toInt())))
            .align(AlignX.FILL)
            .onChanged { keyPathRadioButton.selected(true) }
            .validationOnApply {
              // Reads the forwarding type stored in the state; a null result means the path is not
              // checked at all.
              val keysSpecified = authDialogState.connectionParams.forwardingType == ForwardingType.SpecifiedKey
              if (!keysSpecified) {
                return@validationOnApply null
              }
              validateKeyPathInput(
                text = it.text,
                autoDetectedKeyPath = authDialogState.connectionParams.autodetectedKeyPath
              )
            }
            .bindText(authDialogState.connectionParams::keyPath)

          // Runs on the IO dispatcher inside the dialog's scope and receives the text field
          // component itself, so it lasts as long as that scope and not just while the dialog is
          // visible.
          coroutineScope.launch(Dispatchers.IO) {
            authDialogState.keyPathWatcher(keyTextField)
          }
        }
      }.bind(authDialogState.connectionParams::forwardingType)
    }

    fun Panel.accessTypeSelect() {
      row(message(decodeString(-1640996400 - -19612, -1640996400 - -(-27422).toChar().code, 82637824757789L.toInt()))) {
        // Offers every ProvideAccessType entry; toNullableProperty adapts the non-null accessType
        // property to the combo box's nullable binding.
        comboBox(ProvideAccessType.entries)
          .align(AlignX.FILL)
          .bindItem(authDialogState::accessType.toNullableProperty())
      }.topGap(TopGap.SMALL)
    }

    fun Panel.requesterProcessDataTable() {
      panel {
        // A zero vertical gap stacks the pid and executable rows tightly, like a two-line table.
        val spacingConfiguration = object : IntelliJSpacingConfiguration() {
          override val verticalComponentGap: Int = 0
        }
        customizeSpacingConfiguration(spacingConfiguration) {
          row {
            comment(message(decodeString(1107934710 - 30406, -1107934710 - -(-18411).toChar().code, 72444321298796L.toInt())))
              .gap(RightGap.SMALL)
            label(requesterProcess.pid.toString())
          }
          row {
            comment(message(decodeString(-824561370 - 16280, -824561370 - 14866, 109606740807629L.toInt())))
              .gap(RightGap.SMALL)
            label(requesterProcess.executable.toString())
          }
        }
      }
    }

    fun Panel.statusColorInfo() {
      row {
        label(message(decodeString(-844615080 - -(-9254).toChar().code, -844615080 - -(-3538).toChar().code, 95910070136940L.toInt())))
      }
    }

    fun Panel.commandLineLink() {
      row {
        // A click inverts the property; the afterChange listener below then refreshes this link's
        // text through getLinkText.
        link(getLinkText()) {
          commandLineVisible.set(!commandLineVisible.get())
        }.applyToComponent {
          commandLineVisible.afterChange {
            text = getLinkText()
          }
        }
      }
    }

    // The order of these calls sets the top-to-bottom order of the form.
    val dialogPanel = panel {
      statusColorInfo()

      requesterProcessDataTable()

      forwardingTypeRadioButtons()

      accessTypeSelect()

      commandLineLink()
    }

    val resultPanel = JPanel(BorderLayout()).apply {
      add(dialogPanel, decodeString(-1210169310 + -(-25269).toChar().code, -1210169310 - 30422, 86297567663234L.toInt()))

      // Prefers the process tree and falls back to the full command line when no tree is
      // available.
      val processTree = requesterProcess.let { it.processTree ?: it.fullCommandLine }
      val commandLinePanelScrollable = ScrollPaneFactory.createScrollPane(
        /* view = */ JTextArea(processTree).apply {
          // Only the single command line is wrapped; a process tree keeps its line layout and
          // scrolls horizontally instead.
          lineWrap = requesterProcess.processTree == null
          wrapStyleWord = requesterProcess.processTree == null
          rows = 5
          isEditable = false
        },
        /* withoutBorder = */ true
      ).apply {
        // Matches the property's starting value, so the area is hidden when the dialog first
        // opens.
        isVisible = commandLineVisible.get()
        // Changes made before the window is showing are ignored; afterwards the window keeps its
        // width and takes its new preferred height, so it grows or shrinks with the area.
        commandLineVisible.afterChange { visible ->
          val dialog = SwingUtilities.windowForComponent(this)
          if (dialog?.isShowing != true) return@afterChange
          isVisible = visible
          revalidate()
          dialog.revalidate()
          dialog.setSize(dialog.width, dialog.preferredSize.height)
        }

        horizontalScrollBarPolicy = if (requesterProcess.processTree == null) ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER else ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
        verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
      }
      add(commandLinePanelScrollable, decodeString(-1210169310 + -(-25271).toChar().code, 1210169310 + (-22744).toChar().code, 86297567663234L.toInt()))

      // A width of 450 with height -1 sets only a minimum width.
      minimumSize = Dimension(450, -1)
    }

    return resultPanel to dialogPanel
  }

  /**
   * An empty field first falls back to the autodetected key path;
   * otherwise the entered path has to exist.
   */
  private fun validateKeyPathInput(text: String, autoDetectedKeyPath: String?): ValidationInfo? {
    // For example, an empty field with an existing autodetected path passes, while an empty field
    // with a null autodetected path falls through to the error.
    if (text.isEmpty() && autoDetectedKeyPath != null && Path.of(autoDetectedKeyPath).exists()) {
      return null
    }

    if (text.isNotEmpty() && Path.of(text).exists()) {
      return null
    }

    return ValidationInfo(message(decodeString(-343403400 - -21092, 343403400 + 1933, 92341453478020L.toInt())))
  }

  /**
   * The label depends on whether the command-line area is currently shown, so it must be read
   * again after each toggle.
   */
  private fun getLinkText(): String {
    return if (commandLineVisible.get()) {
      message(decodeString(-803721240 - -13976, -803721240 - -18510, 59626227259597L.toInt()))
    }
    else {
      message(decodeString(-803721240 - -13977, -803721240 - 5362, 59626227259597L.toInt()))
    }
  }

  // Encoded string table of this dialog and its decoder.
  companion object {
    /**
     * Cycled by character position (i % 7) while unpacking.
     */
    private val charMasks = intArrayOf(121, 68, 71, 24, 100, 55, 78)

    // Start shift for decoding, chosen by the first character of the encoded string.
    private val keyShifts = intArrayOf(
      163, 126, 199, 238, 252, 237, 146, 4, 225, 61,
      100, 203, 48, 77, 253, 82, 215, 117, 244, 2,
      214, 62, 207, 217, 164, 161, 11, 31, 128, 85,
      38, 243, 216, 102, 30, 124, 68, 90, 194, 140,
      160, 177, 26, 32, 52, 210, 127, 1, 191, 79,
      24, 190, 71, 149, 246, 193, 198, 132, 144, 13,
      172, 8, 136, 208, 234, 176, 3, 186, 223, 28,
      137, 181, 147, 174, 44, 202, 29, 47, 75, 83,
      87, 19, 171, 110, 254, 69, 233, 150, 6, 51,
      86, 195, 18, 120, 228, 129, 180, 206, 119, 70,
      92, 220, 209, 170, 56, 107, 235, 159, 156, 249,
      114, 211, 122, 111, 89, 80, 212, 240, 58, 45,
      73, 115, 131, 7, 187, 36, 76, 167, 84, 34,
      81, 53, 21, 91, 135, 219, 12, 125, 42, 236,
      168, 229, 95, 138, 108, 10, 184, 169, 55, 148,
      133, 94, 16, 50, 196, 99, 39, 63, 97, 22,
      104, 46, 141, 74, 157, 72, 121, 200, 183, 112,
      221, 5, 113, 245, 205, 57, 230, 224, 213, 151,
      109, 14, 153, 64, 155, 158, 227, 65, 201, 165,
      17, 20, 67, 248, 143, 255, 98, 103, 78, 152,
      93, 189, 41, 43, 175, 9, 59, 105, 23, 239,
      35, 66, 173, 88, 15, 134, 123, 118, 96, 49,
      241, 188, 0, 25, 197, 226, 130, 222, 185, 54,
      154, 247, 40, 182, 250, 37, 242, 218, 142, 231,
      60, 27, 116, 192, 232, 145, 251, 101, 106, 166,
      178, 139, 162, 179, 33, 204
    )

    /**
     * Holds 35 encoded entries; decodedStrings is a cache of the same size, filled lazily by
     * decodeString.
     */
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(35)
      var count = 0
      // The count returned by the first call becomes the start of the second, so both batches land
      // in consecutive slots.
      count = unpackStrings("", '\u000e'.code, 9, strings, count)
      unpackStrings("", '\u000b'.code, 96, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(35)
    }

    // Splits a length-prefixed source into chunks and unmasks each chunk with the given key.
    private fun unpackStrings(source: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var offset = 0
      var length = firstLength
      while (true) {
        val chars = source.substring(offset, offset + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor charMasks[i % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        offset += length
        if (offset >= source.length) {
          return count
        }
        length = source[offset].code
        offset++
      }
    }

    /**
     * Maps index and seed to a slot and returns the cached string if that slot was already
     * decoded.
     */
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // Masking to 16 bits gives a non-negative slot; it must fall within 0..34, or the array
      // access throws.
      val slot = (index xor seed xor 0x3e53) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the first encoded character selects the starting shift.
      val shift = keyShifts[chars[0].code and 0xff]
      val mixed = key xor seed
      // Both keys start as bytes of key XOR seed minus the shift, wrapped into 0..255; for
      // example, mixed 0x1234 with shift 0x40 gives evenKey 0x34 - 0x40 = -12 → 244 and oddKey
      // 0x12 - 0x40 = -46 → 210.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys, and each key is rotated right by 3 within 8 bits
      // and XORed with the character just decoded, so every character depends on the earlier
      // characters of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Cached and interned, so later calls for the same slot skip decoding.
      decodedStrings[slot] = String(chars).intern()
      return decodedStrings[slot]!!
    }
  }
}
