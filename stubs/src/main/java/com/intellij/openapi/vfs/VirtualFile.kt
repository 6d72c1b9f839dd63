// Stand-in for the host IDE platform: virtual files over the local file system (VirtualFile itself is in VirtualFile.java).
package com.intellij.openapi.vfs

import java.io.File
import java.io.OutputStream
import java.nio.file.Path

abstract class VirtualFileSystem {
  abstract val protocol: String
  abstract fun findFileByPath(path: String): VirtualFile?
  open fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)
}

/** A file or folder on disk. */
class LocalVirtualFile(val file: File) : VirtualFile() {
  override fun getName(): String = file.name
  override fun getPath(): String = file.path.replace(File.separatorChar, '/')
  override fun isDirectory(): Boolean = file.isDirectory
  override fun getParent(): VirtualFile? = file.absoluteFile.parentFile?.let { LocalVirtualFile(it) }
  override fun isValid(): Boolean = file.exists()
  override fun isWritable(): Boolean = file.canWrite()
  override fun getLength(): Long = file.length()
  override fun getTimeStamp(): Long = file.lastModified()
  override fun getFileSystem(): VirtualFileSystem = LocalFileSystem.getInstance()
  override fun isInLocalFileSystem(): Boolean = true
  override fun getChildren(): Array<VirtualFile> =
    file.listFiles()?.sortedBy { it.name }?.map { LocalVirtualFile(it) as VirtualFile }?.toTypedArray() ?: emptyArray()
  override fun contentsToByteArray(): ByteArray = file.readBytes()
  override fun findChild(name: String): VirtualFile? = File(file, name).takeIf { it.exists() }?.let { LocalVirtualFile(it) }
  override fun getOutputStream(requestor: Any?): OutputStream = file.outputStream()
  /**
   * Each look-up builds a new object here, so equality goes by absolute path; the platform keeps
   * one instance per file.
   */
  override fun equals(other: Any?) = other is LocalVirtualFile && other.file.absoluteFile == file.absoluteFile
  override fun hashCode() = file.absoluteFile.hashCode()
}

open class LocalFileSystem : VirtualFileSystem() {
  override val protocol: String get() = "file"
  override fun findFileByPath(path: String): VirtualFile? = File(path).takeIf { it.exists() }?.let { LocalVirtualFile(it) }
  fun findFileByIoFile(file: File): VirtualFile? = findFileByPath(file.path)
  fun findFileByNioFile(path: Path): VirtualFile? = findFileByPath(path.toString())
  /**
   * Reads the disk directly, like the plain look-up; the platform first refreshes its cached file
   * tree.
   */
  fun refreshAndFindFileByIoFile(file: File): VirtualFile? = findFileByIoFile(file)
  fun refreshAndFindFileByNioFile(path: Path): VirtualFile? = findFileByNioFile(path)

  companion object {
    private val INSTANCE = LocalFileSystem()

    @JvmStatic
    fun getInstance(): LocalFileSystem = INSTANCE
  }
}

fun VirtualFile.readText(): String = String(contentsToByteArray(), charset)

fun VirtualFile.findFile(relativePath: String): VirtualFile? = findFileByRelativePath(relativePath)?.takeIf { !it.isDirectory }
