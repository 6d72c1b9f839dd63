/*
 * An in-memory, read-only file that the provider opens as the playground editor.
 */
package com.intellij.ai.playground.core.file

import com.intellij.testFramework.LightVirtualFile

class AiPlaygroundVirtualFile: LightVirtualFile() {
  override fun isWritable(): Boolean {
    return false
  }
}
