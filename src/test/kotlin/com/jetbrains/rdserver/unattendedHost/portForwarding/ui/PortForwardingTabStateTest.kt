package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/**
 * Rows (ForwardedPortUiData) fail in their class initialiser, so the per-kind lists get plain elements here;
 * only the paths that never cast an element to a row can run.
 */
class PortForwardingTabStateTest {
  @Suppress("UNCHECKED_CAST")
  private fun MutableList<*>.put(element: String) = (this as MutableList<Any>).add(element)

  @Test
  fun `combined list keeps reverse, direct, exposed order`() {
    val state = PortForwardingTabState()
    state.exposedPorts.put("e1")
    state.directForwardPorts.put("d1")
    state.reverseForwardPorts.put("r1")
    state.directForwardPorts.put("d2")
    assertEquals(listOf("r1", "d1", "d2", "e1"), state.allForwardedPorts.toList())

    assertNull(state.removeForwardedPortAt(4))
    state.directForwardPorts.removeAt(0)
    assertEquals(listOf("r1", "d2", "e1"), state.allForwardedPorts.toList())
  }
}
