// Stand-in for the host IDE platform: root types and root providers.
package com.intellij.openapi.roots

import com.intellij.openapi.vfs.VirtualFile

open class OrderRootType protected constructor(val name: String) {
  override fun toString() = name

  companion object {
    @JvmField
    val CLASSES = OrderRootType("CLASSES")

    @JvmField
    val SOURCES = OrderRootType("SOURCES")
  }
}

interface RootProvider {
  fun getFiles(rootType: OrderRootType): Array<VirtualFile>
}
