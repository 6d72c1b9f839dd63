/*
 * Builds a scrollable connection-settings tab: an enable checkbox with a reset link, a notice
 * shown while disabled, and collapsible sections for ping readings, transport and wire state with
 * drop buttons, and editable numeric connection properties. getControl binds the subclass-supplied
 * model to the tab's lifetime first, because every panel builder reads it through getModel(). Each
 * section's collapse state is written back into the model's componentState. Labels, grid ids and
 * message keys come from a companion decode routine that restores strings from packed data on
 * first use and caches them.
 */
package com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.StoredProperty
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigDurationProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigIntProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigProperty
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.SpanGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.scrollablePanel
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withCustomTextStyle
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.extensions.inCollapsiblePanel
import com.jetbrains.rd.ui.bedsl.extensions.setVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import org.jetbrains.annotations.ApiStatus
import kotlin.time.DurationUnit

/**
 * Subclasses supply the model for a lifetime and the actions behind the transport and wire drop
 * buttons; everything else is built here.
 */
@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetTab : ConnectionConfigInternalWidgetCustomizationSingleSide {
  companion object {
    /**
     * Left indent applied through withSubItemMargin to the header label of each row inside a
     * section.
     */
    private const val SUB_ITEM_MARGIN_LEFT = 20
    /**
     * Indent of the label shown while the feature is disabled.
     */
    private const val DISABLED_LABEL_MARGIN_LEFT = 27

    // Per-position keys mixed into every character of a packed chunk
    private val CHUNK_KEYS = intArrayOf(70, 47, 12, 104, 75, 53, 67)

    // Start offsets for decoding, selected by the first character of an encoded string
    private val KEY_OFFSETS = intArrayOf(
      205, 200, 252, 104, 167, 56, 94, 178, 216, 212, 109, 97, 27, 29, 162, 18,
      194, 60, 247, 143, 201, 110, 128, 70, 221, 181, 71, 218, 154, 1, 165, 225,
      160, 86, 59, 116, 3, 39, 132, 206, 19, 239, 195, 64, 188, 105, 191, 134,
      209, 203, 199, 241, 61, 163, 49, 202, 242, 120, 226, 17, 161, 47, 237, 88,
      80, 69, 214, 106, 35, 113, 164, 146, 130, 210, 74, 76, 96, 145, 230, 251,
      73, 32, 196, 99, 246, 213, 34, 33, 190, 234, 193, 4, 123, 79, 250, 133,
      6, 55, 30, 204, 58, 198, 238, 184, 103, 46, 176, 255, 52, 171, 77, 28,
      175, 125, 63, 23, 217, 152, 159, 98, 26, 41, 224, 21, 24, 122, 20, 66,
      36, 169, 62, 140, 13, 82, 112, 92, 148, 157, 78, 142, 208, 222, 211, 10,
      235, 124, 223, 126, 229, 119, 51, 72, 137, 147, 228, 40, 65, 141, 89, 90,
      179, 220, 7, 107, 197, 101, 215, 236, 156, 68, 22, 233, 8, 227, 25, 150,
      83, 121, 183, 248, 44, 135, 207, 14, 131, 67, 149, 172, 114, 50, 38, 53,
      12, 173, 232, 81, 43, 11, 102, 84, 177, 254, 16, 115, 127, 170, 186, 91,
      189, 87, 100, 185, 75, 174, 111, 168, 45, 249, 231, 139, 151, 42, 118, 15,
      5, 0, 95, 48, 31, 158, 138, 129, 166, 37, 144, 117, 57, 108, 253, 245,
      93, 54, 244, 153, 192, 182, 2, 243, 136, 187, 155, 240, 9, 85, 219, 180,
    )

    /**
     * Filled once, when the companion is initialised, from unpackStrings; decode reads it by slot
     * index.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Same 44 slots as encodedStrings; an entry stays null until decode first resolves that slot,
     * after which it is reused.
     */
    private val decodedStrings = arrayOfNulls<String>(44)

    // Each packed blob is a chain of chunks; every chunk after the first is preceded by its length
    private fun unpackStrings(): Array<String?> {
      // Slots are filled in order across both blobs by count.
      val strings = arrayOfNulls<String>(44)
      var count = 0
      // Each triple holds the packed text, the length of its first chunk and a key shared by every
      // chunk of that blob.
      for ((packed, firstLength, blobKey) in listOf(Triple("", 17, 68), Triple("", 73, 87))) {
        var length = firstLength
        var index = -1
        while (true) {
          // index starts at -1 so this increment lands on 0 for the first chunk; later it steps
          // past the length character. Example: first chunk of 17 covers 0..16, index becomes 17,
          // packed[17] gives the next length L, and the next chunk covers 18..17+L.
          index++
          val chars = packed.substring(index, index + length).toCharArray()
          for (j in chars.indices) {
            // The key is the blob key XOR a per-position key chosen by the position inside the
            // chunk, so the pattern repeats every 7 characters.
            chars[j] = (chars[j].code xor (blobKey xor CHUNK_KEYS[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          index += length
          // The last chunk has no trailing length character, so reaching the end stops the loop.
          if (index >= packed.length) break
          length = packed[index].code
        }
      }
      return strings
    }

    // Strings are kept encoded and decoded on first use
    private fun decode(slot: Int, key: Int, seed: Int): String {
      // The slot is XORed with the seed and a constant, and only the low 16 bits are kept; the
      // result must fall within 0..43.
      val index = (slot xor seed xor 0xffffad1d.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first stored character selects the offset subtracted from both
        // starting keys.
        val offset = KEY_OFFSETS[chars[0].code and 0xff]
        val mixed = key xor seed
        // The even and odd keys come from the low byte and second byte of key XOR seed, minus the
        // offset and wrapped into 0..255. Example: mixed 0x1234 and offset 0x40 give an even key
        // of 0x34-0x40 = -12 → 244 and an odd key of 0x12-0x40 = -46 → 210.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        // Even and odd positions use separate running keys. After each character, its key is
        // rotated right by 3 bits within a byte and XORed with the just-decoded character, so each
        // output depends on every earlier character of the same parity.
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
        // Interned and cached, so later calls for this slot skip the decoding loop.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

  /**
   * Set by getControl while its lifetime is alive and cleared when the lifetime ends; read only
   * through getModel().
   */
  private var _model: ConnectionConfigInternalWidgetModel? = null

  /**
   * Names of componentState properties that requireReset leaves out when comparing against
   * defaults.
   */
  private val propertiesExpandState: Array<String> = arrayOf(
    decode(-636082710 - 21927, 636082710 + 40749, 26792642116958L.toInt()),
    decode(-636082710 - 21928, 636082710 + 27984, 26792642116958L.toInt()),
    decode(-636082710 - 21929, 636082710 + 30890, 26792642116958L.toInt()),
    decode(-636082710 - 21930, 636082710 + 40371, 26792642116958L.toInt()),
  )

  /**
   * Availability depends only on the application-level widget service, not on the project.
   */
  override fun isAvailable(project: Project): Boolean =
    ApplicationManager.getApplication().service<ConnectionConfigurationWidgetService>().isAvailable()

  /**
   * Called by getControl each time the control is built; the returned model is tied to that
   * lifetime.
   */
  abstract fun getModel(lifetime: Lifetime, project: Project): ConnectionConfigInternalWidgetModel

  /**
   * Invoked by the button in the transport row.
   */
  abstract fun dropTransport(project: Project)

  /**
   * Invoked by the button in the wire row.
   */
  abstract fun dropWire(project: Project)

  /**
   * Throws IllegalStateException when called while no model is bound, that is, outside a live
   * getControl lifetime.
   */
  protected fun getModel(): ConnectionConfigInternalWidgetModel {
    return checkNotNull(_model) { decode(260305020 - 53784, -260305020 + 54023, 32117505176433L.toInt()) }
  }

  override fun getControl(lifetime: Lifetime, project: Project): BeControl {
    // The opening block runs only if the lifetime is still alive, and the closing block clears
    // _model when the lifetime terminates.
    lifetime.bracketIfAlive(
      {
        _model = getModel(lifetime, project).apply {
          // Both background activities share the tab's lifetime, so they stop when the control is
          // disposed.
          subscribeOnProxyState(lifetime)
          startWireStatsUpdater(lifetime)
        }
      },
      { _model = null },
    )
    // The three grids are built before the outer grid so the enabled handler can toggle the
    // disabled and connection grids by reference.
    return scrollablePanel(scrollbarPolicy = BeScrollbarPolicy.VERTICAL) {
      val togglePanel = verticalGrid { enableTogglePanel(lifetime) }
      val disabledPanel = verticalGrid { disabledTextPanel() }
      val connectionPanel = verticalGrid {
        pingPanel(lifetime)
        connectionStatePanel(lifetime, project)
        connectionConfigPanel(lifetime)
        addAdditionalPanels(this, lifetime, project)
      }

      // A null or false value shows the notice; only true shows the connection sections, so the
      // two grids are never visible together.
      getModel().enabledProperty.advise(lifetime) { enabled ->
        disabledPanel.setVisibility(enabled == null || enabled == false)
        connectionPanel.setVisibility(enabled == true)
      }
      verticalGrid {
        row { togglePanel }
        row { disabledPanel }
        row { connectionPanel }
      }.withMargin(15, 20, 20, 20)
    }
  }

  // Lets subclasses add their own panels; does nothing by default
  open fun addAdditionalPanels(grid: VerticalGridBuilder, lifetime: Lifetime, project: Project) {}

  /**
   * newRowChild starts the row with the checkbox, and existingRowChild places the reset link on
   * that same row.
   */
  private fun VerticalGridBuilder.enableTogglePanel(lifetime: Lifetime) {
    row {
      verticalGrid(decode(382331190 - 48801, 382331190 - 46314, 103581343975314L.toInt())) {
        newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, fill = false) {
          checkbox(PlatformSplitBundle.message(decode(-128710740 - 2121, -128710740 - 15638, 16724731384423L.toInt())),
                   getModel().enabledProperty, lifetime)
        }
        existingRowChild(BeSizingType.Fit, 1, fill = false) {
          createResetButton(lifetime)
        }
      }
    }
  }

  /**
   * True only when the service is enabled and at least one componentState property, other than the
   * names in propertiesExpandState, differs from its default.
   */
  internal fun requireReset(): Boolean =
    ApplicationManager.getApplication().service<ConnectionConfigurationWidgetService>().isEnabled() &&
    !getModel().componentState.isEqualToDefault { property -> propertiesExpandState.none { it == property.name } }

  /**
   * With the default filter every stored property of the state is compared.
   */
  private fun BaseState.isEqualToDefault(filter: (StoredProperty<Any>) -> Boolean = { true }): Boolean =
    __getProperties().filter(filter).all { it.isEqualToDefault() }

  private fun VerticalGridBuilder.disabledTextPanel() {
    row {
      label(PlatformSplitBundle.message(decode(1549509540 + 23909, 1549509540 + 42070, 16091692903433L.toInt()))).withMargin(
        DISABLED_LABEL_MARGIN_LEFT
      )
    }
  }

  /**
   * Link visibility is recomputed on every source of change: the enabled flag, both ping delays
   * and each connection property.
   */
  private fun createResetButton(lifetime: Lifetime): BeLink {
    val resetLink = link(PlatformSplitBundle.message(decode(-585620760 - 31637, 585620760 + 16208, 30911465261663L.toInt())),
                         lifetime) { getModel().resetConfiguration() }
    // Allow to reset to defaults if any property is changed
    getModel().enabledProperty.advise(lifetime) { enable ->
      resetLink.setVisibility(enable == true && requireReset())
    }
    // An empty delay shows the link even when requireReset is false; createPingRow turns
    // non-numeric stored delays into empty text.
    getModel().delayPingDirectProperty.subscribeOnChange(lifetime) { durationEntry ->
      resetLink.setVisibility(durationEntry.value.isEmpty() || requireReset())
    }
    getModel().delayPingUiProperty.subscribeOnChange(lifetime) { durationEntry ->
      resetLink.setVisibility(durationEntry.value.isEmpty() || requireReset())
    }
    getModel().connectionConfigProperties.forEach { property ->
      property.subscribeOnChange(lifetime) {
        resetLink.setVisibility(requireReset())
      }
    }
    resetLink.setVisibility(requireReset()) // Set initial visibility
    return resetLink
  }

  private fun VerticalGridBuilder.pingPanel(lifetime: Lifetime) {
    row {
      val panel = verticalGrid(decode(-743691180 + 39567, -743691180 + 26669, 2242716593118L.toInt())) {
        createPingRow(lifetime, PingKind.DIRECT)
        createPingRow(lifetime, PingKind.UI)
      }.inCollapsiblePanel(
        PlatformSplitBundle.message(decode(-743691180 + 39566, -743691180 + 35228, 2242716593118L.toInt())),
        getModel().componentState.pingPanelExpanded)
      panel.isExpanded.advise(lifetime) { getModel().componentState.pingPanelExpanded = it }
      return@row panel
    }
  }

  /**
   * The kind selects two model properties: the ping reading shown as text and the delay the user
   * edits.
   */
  private fun SpanGridBuilder.createPingRow(lifetime: Lifetime, kind: PingKind) {
    val backingProperty = when (kind) {
      PingKind.DIRECT -> getModel().pingsDirectProperty
      PingKind.UI -> getModel().pingUiProperty
    }
    val durationProperty = when (kind) {
      PingKind.DIRECT -> getModel().delayPingDirectProperty
      PingKind.UI -> getModel().delayPingUiProperty
    }
    // Runs on every build. A stored "abc" becomes "" before the text box binds, while "15" is
    // kept.
    if (durationProperty.value.value.toLongOrNull() == null) {
      durationProperty.value.set("") // Reset a stored value that is not a number
    }
    // Row Start: [Header Label] [Value Label] [Caption Label] [Duration value TextBox] [Duration unit ComboBox]
    newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, fill = false) {
      label(kind.description).withSubItemMargin()
    }
    existingRowChild(BeSizingType.Fit, 1, fill = false) {
      // The reading uses a monospace font and a minimum width of 50, so changing values do not
      // resize the row.
      label(backingProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE).withMinSize(50).withMargin(20)
    }
    existingRowChild(BeSizingType.Fit, 1, fill = false) {
      label(PlatformSplitBundle.message(decode(1606000710 - 37319, 1606000710 - 37436, 66231084688192L.toInt()))).withMargin(25)
    }
    existingRowChild(BeSizingType.Fit, 1, fill = false) {
      // The rule marks text that is not a non-negative Int as invalid.
      textBox(durationProperty.value, lifetime)
        .withValidationRule(lifetime, this@ConnectionConfigInternalWidgetTab::intValueTextBoxValidationRule)
        .withMargin(5)
    }
    existingRowChild(BeSizingType.Fit, 1, fill = false) {
      durationUnitComboBox(lifetime, durationProperty)
    }
  }

  private fun VerticalGridBuilder.connectionStatePanel(lifetime: Lifetime, project: Project) {
    row {
      // Same collapse-state handling as the ping section, using connectionStatePanelExpanded.
      val panel = verticalGrid(decode(934922310 - 51923, -934922310 + 51782, 133598317858893L.toInt())) {
        transportPanel(lifetime, project)
        wirePanel(lifetime, project)
      }.inCollapsiblePanel(
        PlatformSplitBundle.message(decode(934922310 - 51922, -934791240 - 52605, 133598317858893L.toInt())),
        getModel().componentState.connectionStatePanelExpanded)
      panel.isExpanded.advise(lifetime) { getModel().componentState.connectionStatePanelExpanded = it }
      return@row panel
    }
  }

  private fun SpanGridBuilder.transportPanel(lifetime: Lifetime, project: Project) {
    newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, fill = false) {
      label(PlatformSplitBundle.message(decode(1714919880 + 33957, 1714919880 + 53631, 3550222988117L.toInt()))).withSubItemMargin()
    }
    // Unlike the other columns, the speed label uses Fill sizing and takes the row's spare width.
    existingRowChild(BeSizingType.Fill, 1, fill = false) {
      label(getModel().transportSpeedStateProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    existingRowChild(BeSizingType.Fit, 1, fill = false) {
      button(PlatformSplitBundle.message(decode(-2082833370 - 5014, -2082833370 - 771, 51734963930539L.toInt())),
             lifetime) { dropTransport(project) }.withMargin(20)
    }
  }

  private fun SpanGridBuilder.wirePanel(lifetime: Lifetime, project: Project) {
    newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, fill = false) {
      label(PlatformSplitBundle.message(decode(-1552655220 + 17546, 1552655220 - 32773, 134730381724716L.toInt()))).withSubItemMargin()
    }
    existingRowChild(BeSizingType.Fit, 1, fill = false) {
      label(getModel().wireConnectionStateProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    existingRowChild(BeSizingType.Fit, 1, fill = false) {
      button(PlatformSplitBundle.message(decode(1438755390 - 35795, -1438755390 + 25108, 57503878394718L.toInt())),
             lifetime) { dropWire(project) }.withMargin(20)
    }
  }

  /**
   * Same collapse-state handling as the ping section, using connectionConfigPanelExpanded.
   */
  private fun VerticalGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    row {
      val panel = verticalGrid(decode(126089340 - 32777, -126089340 + 51515, 56646197630279L.toInt())) {
        connectionControlPanel(lifetime)
      }.inCollapsiblePanel(
        PlatformSplitBundle.message(decode(126089340 - 32780, 126089340 - 41774, 56646197630279L.toInt())),
        getModel().componentState.connectionConfigPanelExpanded)
      panel.isExpanded.advise(lifetime) { getModel().componentState.connectionConfigPanelExpanded = it }
      return@row panel
    }
  }

  /**
   * Forwards to the SpanGridBuilder overload of connectionConfigPanel, not the VerticalGridBuilder
   * one of the same name.
   */
  private fun SpanGridBuilder.connectionControlPanel(lifetime: Lifetime) {
    connectionConfigPanel(lifetime)
  }

  private fun SpanGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    getModel().connectionConfigProperties.forEach { prop ->
      addConnectionConfigProperty(lifetime, prop)
    }
  }

  /**
   * Each property gets one row: name, numeric text box, then a unit combo box for durations or a
   * fixed suffix label for ints. Any other property type fails with an error when the row is
   * built.
   */
  private fun SpanGridBuilder.addConnectionConfigProperty(lifetime: Lifetime, prop: ConnectionConfigProperty<*>) {
    newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, fill = false) {
      label(prop.name).withSubItemMargin()
    }
    // The check uses toLongOrNull, so values outside the Int range survive here but are flagged by
    // the validation rule.
    if (prop.value.value.toLongOrNull() == null) {
      prop.value.set("") // Reset a stored value that is not a number
    }
    existingRowChild(BeSizingType.Fit, 1, fill = false) {
      textBox(prop.value, lifetime)
        .withValidationRule(lifetime, this@ConnectionConfigInternalWidgetTab::intValueTextBoxValidationRule)
        .withMargin(10)
    }
    val control = when (prop) {
      is ConnectionConfigDurationProperty -> {
        durationUnitComboBox(lifetime, prop)
      }
      is ConnectionConfigIntProperty -> {
        // The suffix is wrapped in a new Property, so the label shows a fixed text.
        label(Property(prop.suffix), lifetime)
      }
      else -> error(decode(1822004070 - 6520, -1822004070 + 19010, 26493831271649L.toInt()))
    }
    existingRowChild(BeSizingType.Fit, 1, fill = false) {
      control.withMargin(5)
    }
  }

  /**
   * toIntOrNull rejects non-numeric text and anything outside the Int range, for example
   * "3000000000". "-5" gets the negative-value message, and "0" passes.
   */
  internal fun intValueTextBoxValidationRule(valueString: String): ValidationCheckResult {
    val value = valueString.toIntOrNull()
                ?: return ValidationCheckResult(decode(-1187756340 - 33594, -1187756340 - 21611, 43650940432028L.toInt()))
    return if (value < 0) {
      ValidationCheckResult(decode(-1187756340 - 33591, -1187756340 - 36882, 43650940432028L.toInt()))
    } else {
      ValidationCheckResult(states = ValidationStates.validationPassed)
    }
  }

  /**
   * Binds the property's unit to a choice from durationUnitValues, each shown through shorten and
   * capped at a width of 150.
   */
  private fun durationUnitComboBox(lifetime: Lifetime, property: ConnectionConfigDurationProperty): BeControl =
    combobox(property.unit, lifetime, ConnectionConfigInternalWidgetModel.durationUnitValues) {
      label(shorten(it))
    }.withMargin(5).withMaxSize(150)

  protected fun BeControl.withSubItemMargin(): BeControl = this.withMargin(SUB_ITEM_MARGIN_LEFT)

  /**
   * Milliseconds get a decoded short label; every other unit is shown by its enum name, for
   * example SECONDS.
   */
  @NlsSafe
  private fun shorten(unit: DurationUnit): String =
    if (unit == DurationUnit.MILLISECONDS) decode(184153350 + 63949, 184153350 + 47527, 68985580504024L.toInt()) else unit.name
}
