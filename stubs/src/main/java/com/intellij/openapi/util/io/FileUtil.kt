// Stand-in for the host IDE platform: file helpers.
package com.intellij.openapi.util.io

import java.io.File

object FileUtilRt {
  @JvmStatic
  fun getNameWithoutExtension(name: String): String = name.substringBeforeLast('.')

  @JvmStatic
  fun getExtension(name: String): String = name.substringAfterLast('.', "")
}

object FileUtil {
  /** A new temporary file; [prefix] is padded to the 3 characters the JDK needs. */
  @JvmStatic
  fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    File.createTempFile(prefix.padEnd(3, '_'), suffix).also { if (deleteOnExit) it.deleteOnExit() }
}
