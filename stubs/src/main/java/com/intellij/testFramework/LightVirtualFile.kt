// Stand-in for the host IDE platform: a file that lives in memory only.
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem

/**
 * The content is fixed at construction here, while the platform class also lets it be set later.
 */
open class LightVirtualFile(private val fileName: String = "", private val content: CharSequence = "") : VirtualFile() {
  override fun getName(): String = fileName
  override fun getPath(): String = "/$fileName"
  override fun isDirectory(): Boolean = false
  override fun getParent(): VirtualFile? = null
  override fun isValid(): Boolean = true
  override fun isWritable(): Boolean = true
  override fun contentsToByteArray(): ByteArray = content.toString().toByteArray(charset)
  override fun getLength(): Long = contentsToByteArray().size.toLong()
  override fun getFileSystem(): VirtualFileSystem = LightFileSystem

  private object LightFileSystem : VirtualFileSystem() {
    override val protocol: String get() = "mock"
    override fun findFileByPath(path: String): VirtualFile? = null
  }
}
