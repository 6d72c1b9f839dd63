// Stand-in for the host IDE platform: SDKs and their roots.
package com.intellij.openapi.projectRoots

import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.RootProvider
import com.intellij.openapi.vfs.VirtualFile

interface SdkAdditionalData

interface Sdk {
  val name: String
  val homePath: String?
  val rootProvider: RootProvider
  val sdkAdditionalData: SdkAdditionalData?
}

/** An SDK with fixed roots per root type. */
class ProjectJdkImpl(
  override val name: String,
  override val homePath: String?,
  private val roots: Map<OrderRootType, List<VirtualFile>>,
  override val sdkAdditionalData: SdkAdditionalData? = null,
) : Sdk {
  override val rootProvider: RootProvider = object : RootProvider {
    override fun getFiles(rootType: OrderRootType): Array<VirtualFile> = roots[rootType].orEmpty().toTypedArray()
  }
}
