/*
 * Builds and keeps in sync one row of the port-forwarding table for a single forwarded port, with
 * its name, description, port values, status icon and tooltip held as reactive properties.
 * Subclasses supply the direction-specific parts: the prefixes, which property is the target or
 * the counterpart, and the port cells. asLineInTable assembles these controls in the order of the
 * requested columns. Status changes written by updateStateDependentData redraw the local-port cell
 * through createLocalPortWithUrl, which shows an editable text box, a link or an error label.
 * Validation results feed hasError, and the companion lazily decodes and caches the text used for
 * logs, bundle keys and link prefixes.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * Base row model. The constructor lifetime bounds the init subscription, the name and description
 * bindings, and every control that updatePortStatus or the URL helpers create. Controls built by
 * asLineInTable and createLocalPortWithUrl use the lifetime passed to those methods instead.
 */
@Suppress("UnstableApiUsage")
internal abstract class ForwardedPortUiData(
  val lifetime: Lifetime,
  forwardedPort: ForwardedPort? = null
) {
  /**
   * Null until a port is bound. Replacing or clearing a bound port triggers reset (see init), and
   * createLocalPortWithUrl listens here to redraw the local-port cell.
   */
  val forwardedPortProperty: Property<ForwardedPort?> = Property(forwardedPort)

  /**
   * updateStateDependentData writes the status part and updatePortStatus writes the icon part,
   * which the status icon in asLineInTable displays.
   */
  val statusProperty: PortForwardingStatusProperty = PortForwardingStatusProperty()

  //
  // This property is used to store remote port number string.
  // This property will be changed if user manually change port's target port.
  //
  internal val remotePortValueProperty: Property<String> = Property("")

  //
  // This property is used to store the local port value or the exposed URL.
  //
  internal val localPortValueProperty: Property<String> = Property("")

  //
  // This property is used to store port name.
  // This property will be changed if user manually change port's name
  //
  val nameProperty: IProperty<String> = Property("")

  /**
   * When this turns true, whenTrue in createLocalPortWithUrl disables the row's controls; this
   * class never re-enables them when it turns false again.
   */
  val isReadOnlyProperty: IProperty<Boolean> = Property(false)

  //
  // This property is used to store port description
  //
  val descriptionProperty: IProperty<String> = Property("")

  //
  // This property is used to store the tooltip message of the status icon.
  //
  val tooltipProperty: Property<String> = Property("")

  /**
   * Written by both the remote-port and the local-port text boxes on every validation result, so
   * whichever box reported last decides the value.
   */
  @Suppress("DEPRECATION")
  private val myHasError: IOptProperty<Boolean> = OptProperty(false)

  val hasError: IOptPropertyView<Boolean> get() = myHasError

  // Each reset subscribes the name and description anew to the current forwarded port only
  private val nameLifetimes = SequentialLifetimes(lifetime)
  /**
   * Calling next() on either of these ends the lifetime of the previous subscription, so edits
   * stop flowing into the earlier port before the new one is bound.
   */
  private val descriptionLifetimes = SequentialLifetimes(lifetime)

  init {
    // The previous value arrives as an optional. The first assignment has none and a null-to-port
    // change has a null one; neither case resets, so only replacing or clearing an already bound
    // port does.
    forwardedPortProperty.adviseWithPrev(lifetime) { oldValue, _ ->
      if (oldValue.asNullable != null) {
        reset()
      }
    }
  }

  abstract val name: String
  abstract val targetPortPrefix: String
  /**
   * reset writes the port's target number here as text; updateStateDependentData writes the
   * assigned socket port into counterpartPortValueProperty instead.
   */
  abstract val targetPortValueProperty: IProperty<String>
  abstract val counterpartPortPrefix: String
  abstract val counterpartPortValueProperty: IProperty<String>
  abstract val isReadOnly: Boolean
  abstract val portToForwardOrNull: Int?
  abstract val preferedServerSocketPortNumberOrNull: Int?

  abstract fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl
  abstract fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  /**
   * Hook that runs after the base properties are refreshed, always with a non-null port.
   */
  abstract fun onReset(forwardedPort: ForwardedPort)

  /**
   * Does nothing while no port is bound. It is called on port replacement from init and on every
   * status change from createLocalPortWithUrl, so name and description are rebound each time.
   */
  fun reset() {
    forwardedPortProperty.value?.let { forwardedPort ->
      updateTargetPortValueProperty(forwardedPort)
      updateNameProperty(forwardedPort)
      updateDescriptionProperty(forwardedPort)

      onReset(forwardedPort)
    }
  }

  /**
   * Every control is built, and its subscriptions are registered, even for columns that are not
   * requested. The result follows the iteration order of columns, e.g. {STATUS, NAME} gives
   * [statusControl, nameControl]. A null set gives an empty list.
   */
  fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {
    val statusControl = icon(lifetime, statusProperty.icon)
    // Keeps the icon's tooltip in step with tooltipProperty for the row lifetime.
    tooltipProperty.flowInto(lifetime, statusControl.tooltip)
    val nameControl = textBox(nameProperty, lifetime)
    // The prefix is lower-cased and only its first letter capitalised, e.g. "REMOTE PORT" becomes
    // "Remote port"; the counterpart prefix below is only lower-cased, e.g. "local".
    val targetPortPrefixControl = richText(
      targetPortPrefix.lowercase().replaceFirstChar(Char::titlecaseChar).toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)
    ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
    val counterpartPortPrefixControl = richText(
      counterpartPortPrefix.lowercase().toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)
    ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
    val arrowPortControl = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
    // The order matters: the remote text box must exist before the shared grid, and both port-cell
    // getters receive that same grid and box.
    val remotePortValueTextBox = createRemotePortTextBox(lifetime, remotePortValueProperty)
    val combinedTargetPortControl = createLocalPortWithUrl(lifetime, remotePortValueTextBox, nameControl)
    val targetPortNumberControl = getTargetPortControl(combinedTargetPortControl, remotePortValueTextBox)
    val counterpartPortNumberControl = getCounterpartPortControl(combinedTargetPortControl, remotePortValueTextBox)

    return columns?.map { column ->
      when (column) {
        PortForwardingBackendControlCenterColumns.STATUS -> statusControl
        PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetPortPrefixControl
        PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPortNumberControl
        PortForwardingBackendControlCenterColumns.ARROW_TEXT -> arrowPortControl
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortPrefixControl
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPortNumberControl
        PortForwardingBackendControlCenterColumns.NAME -> nameControl
      }
    } ?: listOf()
  }

  /**
   * Maps a socket state to a row status. For Assigned(port = 8081), the counterpart value becomes
   * "8081" before the status becomes Success, so the redraw triggered by the status change already
   * sees the new port.
   */
  fun updateStateDependentData(newState: ServerSocketPortState) {
    val newStatus = when (newState) {
      is ServerSocketPortState.Assigned -> {
        counterpartPortValueProperty.set(newState.port.toString())
        PortForwardingStatus.Success
      }
      is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
      is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
    }
    // Setting the status fires the listener in createLocalPortWithUrl, which calls reset and
    // updatePortStatus for each row built.
    statusProperty.status.set(newStatus)
  }

  private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
    targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
  }

  private fun updateNameProperty(forwardedPort: ForwardedPort) {
    // next() runs before the new name is set, so loading the new value does not write it into the
    // previous port's presentation.
    val nameLifetime = nameLifetimes.next()
    // A missing presentation name shows as an empty text box; later edits are written straight
    // back to this port's presentation.
    nameProperty.set(forwardedPort.presentation.name ?: "")
    nameProperty.advise(nameLifetime) {
      forwardedPort.presentation.name = it
    }
  }

  private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
    // Same ordering as for the name: the old binding ends first, then the value loads, then edits
    // write back to this port.
    val descriptionLifetime = descriptionLifetimes.next()
    descriptionProperty.set(forwardedPort.presentation.description ?: "")
    descriptionProperty.advise(descriptionLifetime) {
      forwardedPort.presentation.description = it
    }
  }

  /**
   * Mirrors the source into the target only when the text parses as an in-range port, otherwise
   * clears the target. The original text is kept, so "080" is copied as "080", while "abc" or an
   * out-of-range number yields "".
   */
  protected fun advisePortValueUpdate(lifetime: Lifetime, sourcePortProperty: IProperty<String>, portToUpdateProperty: IProperty<String>) {
    sourcePortProperty.advise(lifetime) {
      val updatedPort = it.toIntOrNull()?.let { parsedPort ->
        if (isPortNumberValid(parsedPort)) it else ""
      } ?: ""
      portToUpdateProperty.set(updatedPort)
    }
  }

  /**
   * Returns the parsed port only when it lies within validPortsRange, otherwise null. Debug
   * messages are built only when debug logging is on, so their text is decoded only then.
   */
  protected fun getValidPortNumberOrNull(portString: String): Int? {
    // Shared mixKey for every decryptString call in this method.
    val stringKey = 245074560236L.toInt()
    val portNumber = portString.toIntOrNull()
    if (logger.isDebugEnabled) {
      logger.debug(decryptString(261484650 - (-20939).toChar().code, 261484650 - (-8268).toChar().code, stringKey) + portNumber)
    }
    portNumber ?: run {
      if (logger.isDebugEnabled) {
        logger.debug(decryptString(261484650 - (-20936).toChar().code, -261484650 - -(-30858).toChar().code, stringKey) + portString)
      }
      return null
    }

    val isPortNumberValid = isPortNumberValid(portNumber)
    if (logger.isDebugEnabled) {
      logger.debug(decryptString(261484650 - (-20937).toChar().code, 261484650 - (-7939).toChar().code, stringKey) + portString +
                   decryptString(261484650 - (-20934).toChar().code, 261484650 - (-27834).toChar().code, stringKey) + isPortNumberValid)
    }
    if (isPortNumberValid) {
      if (logger.isDebugEnabled) {
        logger.debug(decryptString(261484650 - (-20935).toChar().code, 261484650 - (-10065).toChar().code, stringKey) + portNumber)
      }
      return portNumber
    } else {
      return null
    }
  }

  /**
   * Reversed per-client ports open their URL through the client; every other port gets a direct
   * link built from a fixed prefix followed by the remote port value, e.g. prefix + "8080".
   */
  private fun createLocalUrlLink(lifetime: Lifetime, forwardedPort: ForwardedPort, localPortValue: String, remotePortValue: String): BeLink {
    return if (forwardedPort.configuration.isPerClientReversedForwardedPort()) {
      createReversePortLocalUrlLink(lifetime, localPortValue)
    } else {
      createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
    }
  }

  private fun createDirectPortLocalUrlLink(lifetime: Lifetime, localPortValue: String, remotePortValue: String): BeLink {
    return link(localPortValue, lifetime,
                decryptString(-992199900 + -(-10980).toChar().code, -992330970 - -(-5847).toChar().code, 60055535427786L.toInt()) + remotePortValue)
  }

  private fun createReversePortLocalUrlLink(lifetime: Lifetime, localPortValue: String): BeLink {
    // The controller session is looked up at click time; checkNotNull throws IllegalStateException
    // if no session exists then. The click fires openUrlInBrowser with a decoded prefix plus the
    // local port value.
    return link(localPortValue, lifetime, onClick = {
      val session = checkNotNull(application.getControllerSessionOrNull())
      val portForwardingUiModel = session.protocol.portForwardingModel
      portForwardingUiModel.openUrlInBrowser.fire(
        decryptString(817483590 + 11497, 817483590 - 15692, 53142447831782L.toInt()) + localPortValue)
    })
  }

  /**
   * Every validation result updates myHasError, so an invalid remote port marks the row as
   * erroneous.
   */
  private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
    val textBox = textBox(portProperty, lifetime).withValidationRule(lifetime, remotePortTextBoxValidator)
    textBox.validationResult.advise(lifetime) {
      myHasError.set(it.state != ValidationStates.validationPassed)
    }

    return textBox
  }

  /**
   * Three subscriptions drive one grid. Properties fire on subscription, so at build time the
   * status listener draws first, an exposed port then replaces the cell with its URL, and the
   * read-only check runs last. After that, each status change resets the row and redraws the cell.
   */
  protected fun createLocalPortWithUrl(lifetime: Lifetime, remotePortValueTextBox: BeTextBox, nameTextBox: BeTextBox): BeGrid {
    val localPortWithUrlGrid = horizontalGrid {}

    statusProperty.status.advise(lifetime) { newStatus ->
      reset()
      updatePortStatus(newStatus, remotePortValueTextBox, localPortWithUrlGrid)
    }

    forwardedPortProperty.advise(lifetime) {
      // An exposed port shows its URL; any other port, or none, is redrawn from the current
      // status.
      if (it != null && it.configuration.isExposedPort()) {
        updateRowAsExposed(it.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, localPortWithUrlGrid)
      } else {
        updatePortStatus(statusProperty.status.value, remotePortValueTextBox, localPortWithUrlGrid)
      }
    }

    isReadOnlyProperty.whenTrue(lifetime) {
      updateRowAsReadonly(remotePortValueTextBox, localPortWithUrlGrid, nameTextBox)
    }

    return localPortWithUrlGrid
  }

  /**
   * A blank entry passes so the local port may stay empty. Otherwise the base range check runs
   * first, then the frontend duplicate check. For example, "abc" fails the base check, and a valid
   * number already forwarded on the frontend fails the second.
   */
  open val localPortTextBoxValidator: (String) -> ValidationCheckResult
    get() = { portString ->
      val stringKey = 71786390462776L.toInt()
      if (!portString.isBlank()) {
        val baseValidationResult = validatePortString(portString)
        if (baseValidationResult.states == ValidationStates.validationPassed) {
          val intNumberPort = portString.toIntOrNull()
          when {
            intNumberPort == null -> ValidationCheckResult(
              SplitBackendBundle.message(decryptString(307097010 - 1511, -307097010 - -15303, stringKey)),
              states = ValidationStates.validationError
            )
            isFrontendPortAlreadyForwarded(intNumberPort) -> ValidationCheckResult(
              SplitBackendBundle.message(decryptString(307097010 - 1514, 307097010 - 4393, stringKey)),
              states = ValidationStates.validationError
            )
            else -> ValidationCheckResult(states = ValidationStates.validationPassed)
          }

        } else {
          baseValidationResult
        }
      } else {
        ValidationCheckResult(states = ValidationStates.validationPassed)
      }
    }

  /**
   * Unlike the local validator, blank text is not exempt and fails the base check. toInt succeeds
   * here because validatePortString passes only strings that toIntOrNull can parse.
   */
  open val remotePortTextBoxValidator: (String) -> ValidationCheckResult
    get() = { portValue ->
      val validatePortStringResult = validatePortString(portValue)
      if (validatePortStringResult.states == ValidationStates.validationPassed) {
        if (isBackendPortAlreadyForwarded(portValue.toInt())) {
          ValidationCheckResult(
            SplitBackendBundle.message(decryptString(-1342943220 - -(-5692).toChar().code, -1342943220 - -(-1834).toChar().code,
                                                     100045625327393L.toInt())),
            states = ValidationStates.validationError
          )
        } else {
          ValidationCheckResult(states = ValidationStates.validationPassed)
        }
      } else {
        validatePortStringResult
      }
    }

  /**
   * Reads the current session's forwarded ports on every validation. It throws
   * IllegalStateException when no controller session exists.
   */
  private fun isBackendPortAlreadyForwarded(port: Int): Boolean {
    val forwardedPorts =
      PerClientPortForwardingManager.getInstance(checkNotNull(application.getControllerSessionOrNull())).getPorts()
    return ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, port).isNotEmpty()
  }

  private fun isFrontendPortAlreadyForwarded(port: Int): Boolean {
    val forwardedPorts =
      PerClientPortForwardingManager.getInstance(checkNotNull(application.getControllerSessionOrNull())).getPorts()
    return ForwardedPortsFilter.filterFrontendForwardedPorts(forwardedPorts, port).isNotEmpty()
  }

  /**
   * Two failures are reported: text that is not an integer, and a number outside validPortsRange.
   * The second message receives the number and the range's string form as arguments.
   */
  @Suppress("UnstableApiUsage")
  protected fun validatePortString(
    portString: String
  ): ValidationCheckResult {
    val stringKey = 82744001840427L.toInt()
    val intNumberPort = portString.toIntOrNull()

    when {
      intNumberPort == null -> return ValidationCheckResult(
        SplitBackendBundle.message(decryptString(1456843050 + 23235, 1456843050 + (-10921).toChar().code, stringKey)),
        states = ValidationStates.validationError
      )
      !isPortNumberValid(intNumberPort) -> return ValidationCheckResult(
        PlatformSplitBundle.message(
          decryptString(1456843050 + 23234, -1456843050 - 32544, stringKey),
          intNumberPort,
          PortForwardingConfiguration.validPortsRange.toString()
        ),
        states = ValidationStates.validationError
      )
    }

    return ValidationCheckResult(states = ValidationStates.validationPassed)
  }

  /**
   * Redraws the local-port cell and the status visuals for one status. The icon and tooltip start
   * as the error pair, so a Success with no bound port still shows error visuals while the cell is
   * left unchanged.
   */
  private fun updatePortStatus(status: PortForwardingStatus, remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid) {
    var newIcon = errorIcon
    var newTooltip = errorTooltipMessage

    val forwardedPort = forwardedPortProperty.value
    val localPortValue = localPortValueProperty.value
    val remotePortValue = remotePortValueProperty.value

    when (status) {
      is PortForwardingStatus.Success -> {
        // After a successful assignment the remote port can no longer be edited from this row.
        remotePortValueTextBox.enabled.set(false)

        forwardedPort?.let {
          setElement(localPortWithUrlGrid, createLocalUrlLink(lifetime, it, localPortValue, remotePortValue))
          // The port's own presentation icon and tooltip take precedence over the default
          // forwarded ones.
          newIcon = it.presentation.icon ?: forwardedIcon
          newTooltip = it.presentation.tooltip ?: forwardedStateTooltipMessage
        }
      }
      is PortForwardingStatus.Pending -> {
        newIcon = status.defaultIcon
        newTooltip = status.getMessage(forwardedPort)

        // Each Pending redraw creates a new text box bound to the class lifetime, not to the row
        // lifetime, and it also reports into myHasError.
        val localPortTextBox = textBox(localPortValueProperty, lifetime).withValidationRule(lifetime, localPortTextBoxValidator)
        localPortTextBox.validationResult.advise(lifetime) {
          myHasError.set(it.state != ValidationStates.validationPassed)
        }

        setElement(localPortWithUrlGrid, localPortTextBox)
      }
      is PortForwardingStatus.Error -> {
        newIcon = errorIcon
        newTooltip = errorTooltipMessage
        setElement(localPortWithUrlGrid, label(errorTooltipMessage))
      }
    }

    tooltipProperty.set(newTooltip)
    statusProperty.icon.set(newIcon)
  }

  /**
   * Only the tooltip changes here and the icon keeps its value; the link is shown only when a port
   * is bound, and all three controls are disabled.
   */
  private fun updateRowAsReadonly(remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid, nameTextBox: BeTextBox) {
    tooltipProperty.set(readOnlyTooltipText)
    forwardedPortProperty.value?.let {
      setElement(localPortWithUrlGrid, createLocalUrlLink(lifetime, it, localPortValueProperty.value, remotePortValueProperty.value))
    }

    // disable all controls
    remotePortValueTextBox.enabled.set(false)
    localPortWithUrlGrid.enabled.set(false)
    nameTextBox.enabled.set(false)
  }

  private fun updateRowAsExposed(portConfiguration: PortConfiguration.UrlExposure, remotePortValueTextBox: BeTextBox, localPortUrlGrid: BeGrid) {
    // The local value is replaced by the exposed URL, and the link shows and targets that URL;
    // both port cells are then disabled.
    localPortValueProperty.set(portConfiguration.exposedUrl)
    setElement(localPortUrlGrid, link(localPortValueProperty.value, lifetime, portConfiguration.exposedUrl))

    remotePortValueTextBox.enabled.set(false)
    localPortUrlGrid.enabled.set(false)
  }

  companion object {
    // Encoded string table of the class; every segment after the first is prefixed by its length
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(40).also {
      val nextSlot = unpackSegments(it, 0, "", 8) { chars -> xorSegment(chars, 69) }
      unpackSegments(it, nextSlot, "", 12) { chars -> xorSegment(chars, 89) }
    }
    /**
     * Cache parallel to encryptedStrings; decryptString fills a slot on first request and returns
     * it on later calls.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(40)

    // Encoded string table of the tooltip messages
    private val encryptedTooltipKeys: Array<String?> = arrayOfNulls<String>(3).also {
      unpackSegments(it, 0, "", 59) { chars -> xorTooltipSegment(chars, 52) }
    }
    private val decodedTooltipKeys: Array<String?> = arrayOfNulls(3)

    private val logger: Logger = Logger.getInstance(Companion::class.java)
    private val errorIcon: Icon = AllIcons.General.BalloonError
    private val forwardedIcon: Icon = AllIcons.General.InspectionsOK
    /**
     * These getters decode their key (cached after the first time) and resolve the bundle message
     * again on every access.
     */
    private val errorTooltipMessage: String @Nls get() = SplitBackendBundle.message(
      decryptTooltipKey(-3538890 - -(-1289).toChar().code, -3538890 - -(-21739).toChar().code, 126564099784572L.toInt()))
    private val forwardedStateTooltipMessage: String @Nls get() = SplitBackendBundle.message(
      decryptTooltipKey(-382200120 - 31329, -382200120 - 6539, 51604414273591L.toInt()))
    private val readOnlyTooltipText: String @Nls get() = SplitBackendBundle.message(
      decryptTooltipKey(1272034350 - 23419, -1272034350 - -(-30210).toChar().code, 75512843001056L.toInt()))

    /**
     * Both ends are inclusive: for a range of 1..65535, both 1 and 65535 pass and 0 fails.
     */
    private fun isPortNumberValid(port: Int) = PortForwardingConfiguration.validPortsRange.let { it.first <= port && port <= it.last }

    /**
     * Segments are read in sequence: after each segment, one char gives the length of the next.
     * With firstLength 3 and data "abc", char(2), "de", the slots get decode("abc") and
     * decode("de"), and the call returns firstSlot + 2. The position starts at -1 so that the
     * increment skips each length char.
     */
    private fun unpackSegments(slots: Array<String?>, firstSlot: Int, data: String, firstLength: Int, decode: (CharArray) -> String): Int {
      var slot = firstSlot
      var length = firstLength
      var position = -1
      while (true) {
        position++
        slots[slot++] = decode(data.substring(position, position + length).toCharArray())
        position += length
        if (position >= data.length) return slot
        length = data[position].code
      }
    }

    /**
     * Each char is XORed with seed xor a key that cycles every 7 positions. For seed 69 at index
     * 0, the mask is 69 xor 20 = 81. The result is interned.
     */
    private fun xorSegment(chars: CharArray, seed: Int): String {
      var index = 0
      do {
        val key = when (index % 7) { 0 -> 20; 1 -> 65; 2 -> 28; 3 -> 28; 4 -> 102; 5 -> 106; else -> 15 }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
        index++
      } while (index < chars.size)
      return String(chars).intern()
    }

    /**
     * Same scheme as xorSegment with a different 7-step key cycle. For seed 52 at index 0, the
     * mask is 52 xor 10 = 62.
     */
    private fun xorTooltipSegment(chars: CharArray, seed: Int): String {
      var index = 0
      do {
        val key = when (index % 7) { 0 -> 10; 1 -> 115; 2 -> 102; 3 -> 80; 4 -> 127; 5 -> 21; else -> 29 }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
        index++
      } while (index < chars.size)
      return String(chars).intern()
    }

    private fun decryptString(indexKey: Int, seedKey: Int, mixKey: Int): String {
      // The slot index is the low 16 bits of indexKey xor mixKey xor 0x46d2; the same mixKey also
      // enters the decode seed below.
      val slot = (indexKey xor mixKey xor 0x46d2) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The offset is read from the still-encoded first char before decodeChars overwrites the
        // array in place.
        decodedStrings[slot] = decodeChars(chars, decodeOffset(chars[0].code and 0xff), seedKey xor mixKey)
      }
      return decodedStrings[slot]!!
    }

    private fun decryptTooltipKey(indexKey: Int, seedKey: Int, mixKey: Int): String {
      // Same lookup as decryptString, but with its own constant, tables and offset function.
      val slot = (indexKey xor mixKey xor 0xffff8451.toInt()) and 0xffff
      if (decodedTooltipKeys[slot] == null) {
        val chars = encryptedTooltipKeys[slot]!!.toCharArray()
        decodedTooltipKeys[slot] = decodeChars(chars, tooltipDecodeOffset(chars[0].code and 0xff), seedKey xor mixKey)
      }
      return decodedTooltipKeys[slot]!!
    }

    // Even and odd characters are decoded with separate rolling keys
    private fun decodeChars(chars: CharArray, offset: Int, seed: Int): String {
      // For seed 0x1234 and offset 0x40, evenKey = 0x34 - 0x40 = -12, which wraps to 244, and
      // oddKey = 0x12 - 0x40 = -46, which wraps to 210.
      var evenKey = (seed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((seed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (index in chars.indices) {
        if (index % 2 == 0) {
          chars[index] = (chars[index].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits (244 becomes 158), then mixed with the
          // just-decoded char. Each key therefore depends on the earlier output, so chars must be
          // decoded in order from index 0.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
        } else {
          chars[index] = (chars[index].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
        }
      }
      return String(chars).intern()
    }

    /**
     * Markers arrive masked to 0..255, so the else branch serves only 255.
     */
    private fun decodeOffset(marker: Int): Int = when (marker) {
      0 -> 173; 1 -> 198; 2 -> 120; 3 -> 221; 4 -> 172; 5 -> 157; 6 -> 16; 7 -> 41
      8 -> 189; 9 -> 243; 10 -> 20; 11 -> 116; 12 -> 56; 13 -> 54; 14 -> 206; 15 -> 209
      16 -> 114; 17 -> 179; 18 -> 246; 19 -> 152; 20 -> 117; 21 -> 163; 22 -> 6; 23 -> 38
      24 -> 196; 25 -> 67; 26 -> 58; 27 -> 71; 28 -> 10; 29 -> 141; 30 -> 233; 31 -> 203
      32 -> 36; 33 -> 107; 34 -> 110; 35 -> 96; 36 -> 14; 37 -> 143; 38 -> 19; 39 -> 82
      40 -> 83; 41 -> 147; 42 -> 218; 43 -> 247; 44 -> 132; 45 -> 193; 46 -> 254; 47 -> 64
      48 -> 128; 49 -> 166; 50 -> 32; 51 -> 30; 52 -> 139; 53 -> 80; 54 -> 79; 55 -> 192
      56 -> 227; 57 -> 148; 58 -> 84; 59 -> 100; 60 -> 185; 61 -> 149; 62 -> 225; 63 -> 31
      64 -> 159; 65 -> 115; 66 -> 76; 67 -> 162; 68 -> 61; 69 -> 222; 70 -> 219; 71 -> 51
      72 -> 153; 73 -> 62; 74 -> 250; 75 -> 137; 76 -> 253; 77 -> 177; 78 -> 236; 79 -> 255
      80 -> 210; 81 -> 57; 82 -> 48; 83 -> 103; 84 -> 234; 85 -> 125; 86 -> 123; 87 -> 154
      88 -> 1; 89 -> 43; 90 -> 40; 91 -> 142; 92 -> 150; 93 -> 146; 94 -> 134; 95 -> 13
      96 -> 92; 97 -> 136; 98 -> 216; 99 -> 72; 100 -> 111; 101 -> 53; 102 -> 160; 103 -> 26
      104 -> 99; 105 -> 197; 106 -> 190; 107 -> 182; 108 -> 81; 109 -> 220; 110 -> 191; 111 -> 215
      112 -> 98; 113 -> 24; 114 -> 60; 115 -> 21; 116 -> 238; 117 -> 55; 118 -> 4; 119 -> 229
      120 -> 144; 121 -> 50; 122 -> 212; 123 -> 101; 124 -> 244; 125 -> 59; 126 -> 78; 127 -> 140
      128 -> 155; 129 -> 205; 130 -> 3; 131 -> 231; 132 -> 135; 133 -> 35; 134 -> 226; 135 -> 105
      136 -> 33; 137 -> 2; 138 -> 37; 139 -> 106; 140 -> 199; 141 -> 183; 142 -> 87; 143 -> 77
      144 -> 42; 145 -> 181; 146 -> 22; 147 -> 28; 148 -> 130; 149 -> 11; 150 -> 66; 151 -> 228
      152 -> 252; 153 -> 180; 154 -> 68; 155 -> 90; 156 -> 158; 157 -> 161; 158 -> 8; 159 -> 0
      160 -> 9; 161 -> 165; 162 -> 232; 163 -> 109; 164 -> 224; 165 -> 95; 166 -> 127; 167 -> 202
      168 -> 112; 169 -> 230; 170 -> 5; 171 -> 69; 172 -> 251; 173 -> 133; 174 -> 97; 175 -> 47
      176 -> 91; 177 -> 23; 178 -> 45; 179 -> 138; 180 -> 184; 181 -> 70; 182 -> 204; 183 -> 39
      184 -> 200; 185 -> 214; 186 -> 102; 187 -> 18; 188 -> 188; 189 -> 65; 190 -> 88; 191 -> 118
      192 -> 235; 193 -> 129; 194 -> 73; 195 -> 175; 196 -> 121; 197 -> 248; 198 -> 122; 199 -> 34
      200 -> 124; 201 -> 29; 202 -> 85; 203 -> 176; 204 -> 211; 205 -> 17; 206 -> 213; 207 -> 245
      208 -> 151; 209 -> 119; 210 -> 223; 211 -> 44; 212 -> 178; 213 -> 94; 214 -> 239; 215 -> 241
      216 -> 113; 217 -> 217; 218 -> 187; 219 -> 52; 220 -> 93; 221 -> 86; 222 -> 104; 223 -> 27
      224 -> 49; 225 -> 201; 226 -> 63; 227 -> 249; 228 -> 164; 229 -> 15; 230 -> 126; 231 -> 156
      232 -> 194; 233 -> 25; 234 -> 174; 235 -> 12; 236 -> 237; 237 -> 171; 238 -> 167; 239 -> 207
      240 -> 208; 241 -> 195; 242 -> 131; 243 -> 89; 244 -> 46; 245 -> 145; 246 -> 170; 247 -> 186
      248 -> 7; 249 -> 242; 250 -> 168; 251 -> 108; 252 -> 75; 253 -> 240; 254 -> 169
      else -> 74
    }

    /**
     * As with decodeOffset, masked markers mean the else branch serves only 255.
     */
    private fun tooltipDecodeOffset(marker: Int): Int = when (marker) {
      0 -> 11; 1 -> 68; 2 -> 22; 3 -> 116; 4 -> 97; 5 -> 4; 6 -> 175; 7 -> 230
      8 -> 213; 9 -> 150; 10 -> 88; 11 -> 90; 12 -> 133; 13 -> 160; 14 -> 38; 15 -> 126
      16 -> 143; 17 -> 18; 18 -> 12; 19 -> 219; 20 -> 91; 21 -> 192; 22 -> 176; 23 -> 42
      24 -> 146; 25 -> 182; 26 -> 212; 27 -> 9; 28 -> 226; 29 -> 66; 30 -> 154; 31 -> 185
      32 -> 179; 33 -> 111; 34 -> 208; 35 -> 27; 36 -> 7; 37 -> 158; 38 -> 87; 39 -> 1
      40 -> 199; 41 -> 169; 42 -> 173; 43 -> 166; 44 -> 108; 45 -> 207; 46 -> 113; 47 -> 29
      48 -> 46; 49 -> 225; 50 -> 19; 51 -> 253; 52 -> 24; 53 -> 56; 54 -> 170; 55 -> 122
      56 -> 53; 57 -> 141; 58 -> 216; 59 -> 202; 60 -> 233; 61 -> 55; 62 -> 2; 63 -> 177
      64 -> 165; 65 -> 181; 66 -> 159; 67 -> 193; 68 -> 206; 69 -> 30; 70 -> 242; 71 -> 57
      72 -> 201; 73 -> 196; 74 -> 50; 75 -> 10; 76 -> 89; 77 -> 161; 78 -> 180; 79 -> 178
      80 -> 54; 81 -> 217; 82 -> 210; 83 -> 63; 84 -> 36; 85 -> 120; 86 -> 47; 87 -> 167
      88 -> 73; 89 -> 92; 90 -> 189; 91 -> 85; 92 -> 251; 93 -> 40; 94 -> 198; 95 -> 129
      96 -> 70; 97 -> 45; 98 -> 81; 99 -> 31; 100 -> 157; 101 -> 147; 102 -> 28; 103 -> 61
      104 -> 0; 105 -> 137; 106 -> 197; 107 -> 21; 108 -> 103; 109 -> 236; 110 -> 51; 111 -> 20
      112 -> 101; 113 -> 59; 114 -> 237; 115 -> 145; 116 -> 183; 117 -> 58; 118 -> 79; 119 -> 127
      120 -> 115; 121 -> 142; 122 -> 74; 123 -> 255; 124 -> 6; 125 -> 234; 126 -> 224; 127 -> 106
      128 -> 128; 129 -> 245; 130 -> 17; 131 -> 76; 132 -> 49; 133 -> 243; 134 -> 203; 135 -> 131
      136 -> 23; 137 -> 252; 138 -> 174; 139 -> 200; 140 -> 140; 141 -> 107; 142 -> 44; 143 -> 105
      144 -> 43; 145 -> 168; 146 -> 65; 147 -> 130; 148 -> 227; 149 -> 64; 150 -> 62; 151 -> 239
      152 -> 163; 153 -> 13; 154 -> 84; 155 -> 110; 156 -> 26; 157 -> 184; 158 -> 99; 159 -> 155
      160 -> 231; 161 -> 78; 162 -> 241; 163 -> 41; 164 -> 16; 165 -> 228; 166 -> 164; 167 -> 218
      168 -> 69; 169 -> 220; 170 -> 14; 171 -> 222; 172 -> 235; 173 -> 229; 174 -> 149; 175 -> 138
      176 -> 171; 177 -> 48; 178 -> 83; 179 -> 71; 180 -> 248; 181 -> 153; 182 -> 95; 183 -> 134
      184 -> 33; 185 -> 187; 186 -> 190; 187 -> 3; 188 -> 109; 189 -> 223; 190 -> 188; 191 -> 72
      192 -> 96; 193 -> 94; 194 -> 93; 195 -> 214; 196 -> 249; 197 -> 191; 198 -> 215; 199 -> 244
      200 -> 148; 201 -> 104; 202 -> 117; 203 -> 118; 204 -> 240; 205 -> 238; 206 -> 162; 207 -> 211
      208 -> 34; 209 -> 39; 210 -> 186; 211 -> 67; 212 -> 135; 213 -> 100; 214 -> 132; 215 -> 221
      216 -> 139; 217 -> 194; 218 -> 5; 219 -> 123; 220 -> 151; 221 -> 52; 222 -> 209; 223 -> 75
      224 -> 247; 225 -> 25; 226 -> 125; 227 -> 204; 228 -> 102; 229 -> 124; 230 -> 172; 231 -> 152
      232 -> 60; 233 -> 232; 234 -> 98; 235 -> 82; 236 -> 144; 237 -> 119; 238 -> 8; 239 -> 15
      240 -> 112; 241 -> 205; 242 -> 250; 243 -> 86; 244 -> 121; 245 -> 254; 246 -> 35; 247 -> 37
      248 -> 114; 249 -> 136; 250 -> 80; 251 -> 246; 252 -> 77; 253 -> 32; 254 -> 195
      else -> 156
    }
  }
}
