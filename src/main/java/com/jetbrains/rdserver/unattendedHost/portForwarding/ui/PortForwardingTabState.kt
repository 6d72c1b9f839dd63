/*
 * Holds the reactive state of a port forwarding tab: separate lists of reverse, direct and exposed
 * ports, plus one combined list built from them. Adding and removing ports picks the list by the
 * port's runtime type, and removal by position walks the lists in a fixed order. Any change to one
 * of the separate lists rebuilds the combined list.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

internal data class PortForwardingTabState(
  var isSaving: Boolean = false,
  val hasPorts: Property<Boolean> = Property(false),
  val selectedPort: Property<ForwardedPortUiData?> = Property(null),
  val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val isRemote: Property<Boolean> = Property(false),
  val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
  var hasNoInputErrors: Property<Boolean> = Property(true),
) {
  val allListsForForwardedPorts: List<ViewableList<ForwardedPortUiData>> = listOf(
    reverseForwardPorts,
    directForwardPorts,
    exposedPorts,
  )

  init {
    // keep the combined list in sync with every per-kind list
    for (list in allListsForForwardedPorts) {
      list.advise(Lifetime.Eternal) { updateAllForwardedPortsList() }
    }
  }

  // the index runs across all per-kind lists, in the order of allListsForForwardedPorts
  fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
    // Example with list sizes 2, 3 and 1 and index 4: 4 is not below 2, so it drops to 2; 2 is
    // below 3, so item 2 of directForwardPorts is removed.
    var indexInList = index
    for (list in allListsForForwardedPorts) {
      if (indexInList < list.size) {
        return list.removeAt(indexInList)
      }

      indexInList -= list.size
    }

    // An index at or past the total count of all three lists ends here with null.
    return null
  }

  fun addForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).add(portData)
  }

  fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
    for (portData in portsData) {
      addForwardedPort(portData)
    }
  }

  fun removeForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).remove(portData)
  }

  /**
   * The type checks run in order reverse, exposed, direct, so a class matching more than one goes
   * to the first match.
   */
  private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> {
    if (portUiData is ForwardedReversePortUiData) {
      return reverseForwardPorts
    }
    else if (portUiData is ForwardedExposedPortUiData) {
      return exposedPorts
    }
    else if (portUiData is ForwardedDirectPortUiData) {
      return directForwardPorts
    }
    else {
      // Any port type outside these three kinds fails loudly instead of being dropped.
      throw IllegalStateException("Unknown class passed: ${portUiData.javaClass.simpleName}")
    }
  }

  /**
   * The combined list is rebuilt in full on every change, in the same order as
   * allListsForForwardedPorts, so its positions match the index that removeForwardedPortAt
   * accepts.
   */
  private fun updateAllForwardedPortsList() {
    allForwardedPorts.clear()
    allForwardedPorts.addAll(reverseForwardPorts)
    allForwardedPorts.addAll(directForwardPorts)
    allForwardedPorts.addAll(exposedPorts)
  }
}
