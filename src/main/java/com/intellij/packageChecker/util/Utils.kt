/*
 * Independent helpers that share no state: a JSON mapper, byte-to-text decoding, a recursive file
 * collector and a plain-text PSI builder.
 */
package com.intellij.packageChecker.util

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

object SerializationUtils {
  /**
   * Unknown JSON properties are skipped instead of failing the read, so payloads with extra fields
   * still load.
   */
  val om: ObjectMapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
}

object GzipUtils {
  fun decompressFromGzipOrGetString(bytes: ByteArray): String =
    if (bytes.size >= 2 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte())
      GZIPInputStream(ByteArrayInputStream(bytes)).readBytes().toString(Charsets.UTF_8)
    else bytes.toString(Charsets.UTF_8)
}

object VirtualFileUtils {
  /** All files (not folders) under the given folder. */
  fun collectFilesViaVisitor(root: VirtualFile): Collection<VirtualFile> {
    val files = mutableListOf<VirtualFile>()
    fun visit(file: VirtualFile) {
      // Walks depth first. A root that is a file yields a list holding just that file.
      if (file.isDirectory) file.children.forEach(::visit) else files.add(file)
    }
    visit(root)
    return files
  }
}

object PsiHelperUtil {
  /**
   * The .txt name makes the factory build a plain-text file, and that file is the returned
   * element.
   */
  fun makePsiElementFromText(text: String, project: Project): PsiElement? =
    PsiFileFactory.getInstance(project).createFileFromText("dummy.txt", text)
}
