/*
 * Tests the backend action data providers that turn a project view selection into data keys.
 * dataFor wraps the files and module groups in view nodes, serves a snapshot that answers only the
 * project session and selection keys, runs every registered provider into one MapSink, and the
 * test reads the keys back. A controller session gets file, PSI element, navigatables, module
 * groups, an IDE view and edit providers; a non-controller guest gets the PSI element but no copy,
 * paste or delete provider.
 */
package com.jetbrains.rdserver

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ProjectViewDataProviderTest {
  /**
   * Reports the PSI file's virtual file, so providers can resolve the node to a file.
   */
  private class FileNode(file: PsiFile) : ProjectViewNode<PsiFile>(file.project, file) {
    override fun getVirtualFile(): VirtualFile = value.virtualFile
  }

  /**
   * Stores one supplier per key name; get runs it on lookup, so lazy values are computed only when
   * the test reads them, and a missing key and a null value both read as null. A later write for
   * the same key replaces the earlier one.
   */
  private class MapSink : DataSink {
    val data = HashMap<String, () -> Any?>()
    override fun <T : Any> set(key: DataKey<T>, data: T?) { this.data[key.name] = { data } }
    override fun <T : Any> lazy(key: DataKey<T>, data: () -> T?) { this.data[key.name] = data }
    override fun <T : Any> lazyNull(key: DataKey<T>) { data[key.name] = { null } }
    operator fun get(key: DataKey<*>): Any? = data[key.name]?.invoke()
  }

  private fun dataFor(session: ClientProjectSession, vararg files: PsiFile, groups: List<ModuleGroup> = emptyList()): MapSink {
    // File nodes come first, then one anonymous node per module group.
    val selection = BackendProjectViewSelection(files.map(::FileNode) + groups.map { object : ProjectViewNode<ModuleGroup>(session.project, it) {} })
    val snapshot = object : DataSnapshot {
      @Suppress("UNCHECKED_CAST")
      override fun <T : Any> get(key: DataKey<T>): T? = when (key) {
        // The unchecked casts hold because each key is matched by identity to the value of its own
        // type.
        BackendDataKeys.PROJECT_SESSION -> session as T
        BackendDataKeys.PROJECT_VIEW_SELECTION -> selection as T
        else -> null
      }
    }
    // Every provider writes into the same sink in extension-list order, so for a key written twice
    // the later provider wins.
    return MapSink().also { sink -> BackendActionDataProvider.EP_NAME.extensionList.forEach { it.dataSnapshot(sink, snapshot) } }
  }

  @Test
  fun `selection gives files, psi, module groups and ide view, and edit providers only with write access`() {
    val project = testProject()
    val vFile = LocalFileSystem.getInstance().findFileByPath(project.basePath + "/src/A.txt")!!
    val psiFile = PsiManager.getInstance(project).findFile(vFile)!!

    val controller = dataFor(clientSession(project, "controller", controller = true), psiFile)
    assertEquals(vFile.path, (controller[CommonDataKeys.VIRTUAL_FILE] as VirtualFile).path)
    assertEquals(psiFile, controller[LangDataKeys.PSI_ELEMENT])
    assertEquals(1, (controller[CommonDataKeys.NAVIGATABLE_ARRAY] as Array<*>).size)
    // With no module group selected, the group key reads null.
    assertNull(controller[ModuleGroup.ARRAY_DATA_KEY])
    val group = ModuleGroup(listOf("libs"))
    // A separate session whose selection also holds the "libs" group, which comes back as the only
    // element.
    assertEquals(listOf(group), (dataFor(clientSession(project, "grouped", controller = true), psiFile, groups = listOf(group))[ModuleGroup.ARRAY_DATA_KEY] as Array<*>).toList())
    val ideView = controller[LangDataKeys.IDE_VIEW] as com.intellij.ide.IdeView
    // With one file selected, the IDE view chooses the file's folder, src.
    assertEquals("src", ideView.getOrChooseDirectory()!!.name)
    // B.txt is written straight to disk and then looked up through the local file system and PSI
    // manager.
    java.nio.file.Files.writeString(java.nio.file.Path.of(project.basePath!!, "src/B.txt"), "b")
    val other = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(project.basePath + "/src/B.txt")!!)!!
    val bothView = dataFor(clientSession(project, "both", controller = true), psiFile, other)[LangDataKeys.IDE_VIEW] as com.intellij.ide.IdeView
    // Two files in the same folder still give src; a null directory makes the assertion fail
    // rather than throw.
    assertEquals("src", bothView.getOrChooseDirectory()?.name)
    assertNotNull(controller[PlatformDataKeys.COPY_PROVIDER])
    assertNotNull(controller[PlatformDataKeys.DELETE_ELEMENT_PROVIDER])

    // A non-controller session: the assertions below show it is given no edit providers.
    val guest = dataFor(clientSession(project, "guest", controller = false), psiFile)
    assertEquals(psiFile, guest[LangDataKeys.PSI_ELEMENT])
    assertNull(guest[PlatformDataKeys.COPY_PROVIDER])
    assertNull(guest[PlatformDataKeys.PASTE_PROVIDER])
    assertNull(guest[PlatformDataKeys.DELETE_ELEMENT_PROVIDER])
  }
}
