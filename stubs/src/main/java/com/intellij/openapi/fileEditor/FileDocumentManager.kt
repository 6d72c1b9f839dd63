// Stand-in for the host IDE platform: the documents loaded for files.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import java.util.Collections
import java.util.WeakHashMap

open class FileDocumentManager {
  private val documents: MutableMap<VirtualFile, Document> = Collections.synchronizedMap(WeakHashMap())

  /**
   * Finds only documents given to cacheDocument; the host caches those its getDocument loads.
   */
  fun getCachedDocument(file: VirtualFile): Document? = documents[file]

  fun cacheDocument(file: VirtualFile, document: Document) { documents[file] = document }

  companion object {
    private val instance = FileDocumentManager()
    @JvmStatic fun getInstance(): FileDocumentManager = instance
  }
}
