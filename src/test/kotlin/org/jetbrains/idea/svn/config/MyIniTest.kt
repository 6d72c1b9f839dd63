/*
 * Checks that an ini configuration written by store and read back by load keeps its sections in
 * order, their options and the comments above options.
 */
package org.jetbrains.idea.svn.config

import java.io.StringReader
import java.io.StringWriter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MyIniTest {
  private fun load(text: String) = MyIni().apply { load(StringReader(text)) }

  /**
   * Reduces each section to a pair of its name and its options as a map, paired with the comment
   * of each key in key order, so two loads compare equal only when names, values and comments all
   * match.
   */
  private fun content(ini: MyIni) = ini.values.map { section -> section.name to section.entries.associate { it.key to it.value } to section.keys.map { section.getComment(it) } }

  @Test
  fun `stored config loads back to the same sections, options and comments`() {
    val ini = load("""
      # servers of the team
      [groups]
      ours = *.example.org
      [ours]
      # proxy for the group
      http-proxy-host = proxy.example.org
      http-proxy-port = 3128
      [global]
      store-passwords = no
    """.trimIndent())
    // Writing out and loading the text again is the round trip under test.
    val text = StringWriter().also { ini.store(it) }.toString()
    val again = load(text)
    assertEquals(listOf("groups", "ours", "global"), again.keys.toList())
    assertEquals(content(ini), content(again))
    // The test expects the comment to keep the space that followed the hash sign.
    assertEquals(" proxy for the group", again["ours"]!!.getComment("http-proxy-host"))
  }
}
