/*
 * Starts the remote development host command through Main.run and through the starter's external
 * command line entry. RecordingStarter keeps the last arguments it received in a companion field,
 * so a test can see what a delegate command was given. The tests cover listening on the --port
 * value and opening a folder, handing a following command its arguments with the host command and
 * the port option removed, and resolving a relative folder against the given current directory,
 * with return code 1 for a folder that does not exist.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.idea.Main
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.project.ProjectManager
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RecordingStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    received = args
  }

  companion object {
    /**
     * Static state shared by every test in the JVM and never reset.
     */
    var received: List<String>? = null
  }
}

class UnattendedHostStarterTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Binds port 0 to get a free port number, then closes the socket so the host can bind that port.
   */
  private fun freePort() = ServerSocket(0).use { it.localPort }

  private fun isOpen(path: Path) = ProjectManager.getInstance().openProjects.any { it.basePath == path.toString() }

  @Test
  fun `host command listens on the chosen port and opens the project folder`() {
    val project = Files.createDirectory(dir.resolve("project"))
    val port = freePort()
    Main.run(listOf("remoteDevHost", "--port", "$port", project.toString()))
    // Connecting succeeds only if the host is listening on the port; otherwise it throws
    // ConnectException.
    Socket(InetAddress.getLoopbackAddress(), port).close()
    assertTrue(isOpen(project))
  }

  @Test
  fun `known command after the host command is the delegate and gets the cleaned arguments`() {
    Main.run(listOf("remoteDevHost", "recording", "--port=${freePort()}", "x"))
    // "remoteDevHost" and the "--port=" option are removed; "recording" and "x" remain, in order.
    assertEquals(listOf("recording", "x"), RecordingStarter.received)
  }

  @Test
  fun `external command line opens the folder relative to the current directory`() = runBlocking {
    val project = Files.createDirectory(dir.resolve("external"))
    // "external" is resolved against `dir`, the current directory passed in.
    val result = UnattendedHostUniversalStarter().processExternalCommandLine(listOf("remoteDevHost", "--port=1", "external"), dir.toString())
    assertEquals(CliResult.OK, result)
    assertTrue(isOpen(project))
    // "missing" names no folder under `dir`, so the command returns code 1.
    assertEquals(1, UnattendedHostUniversalStarter().processExternalCommandLine(listOf("remoteDevHost", "missing"), dir.toString()).returnCode)
  }
}
