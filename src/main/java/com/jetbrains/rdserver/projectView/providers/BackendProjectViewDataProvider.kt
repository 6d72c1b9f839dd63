/*
 * Publishes project view data for a backend client session from the session and selection found in
 * the snapshot, filling the sink with view, clipboard, delete, navigation, file, PSI and module
 * values. The local nodes() and psiItems() functions rebuild the selection on every call, so each
 * lazy value derives its own result when requested. Clipboard and delete providers are stored only
 * when the client has file write access, and copy, cut and paste share one CopyPasteDelegator
 * whose selection is psiItems().
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

class BackendProjectViewDataProvider : BackendActionDataProvider {

  override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
    // If the session or the selection is absent, the method returns before adding any data to the
    // sink.
    val session = snapshot[BackendDataKeys.PROJECT_SESSION] ?: return
    val projectViewSelection = snapshot[BackendDataKeys.PROJECT_VIEW_SELECTION] ?: return

    // Selected project view nodes, or null when nothing is selected
    fun nodes(): List<ProjectViewNode<*>>? {
      // Entries that are not ProjectViewNode are dropped, and an empty result becomes null so
      // every caller can chain with ?.
      return projectViewSelection.getNodes(session)
        .mapNotNull { it as? ProjectViewNode<*> }
        .ifEmpty { null }
    }

    // File system items behind the selected nodes, or null when there are none
    fun psiItems(): List<PsiFileSystemItem>? {
      return nodes()
        ?.mapNotNull { findPsiFileSystemItem(it) }
        ?.ifEmpty { null }
    }

    val project = session.project
    // The panel only fills the component argument the delegator requires; the selected elements
    // come from the override below.
    val projectViewPanel = JPanel()
    val delegator = object : CopyPasteDelegator(project, projectViewPanel) {
      // An empty selection yields an empty array here, not null.
      override fun getSelectedElements(): Array<PsiElement> = psiItems().orEmpty().toTypedArray<PsiElement>()
    }

    sink[LangDataKeys.IDE_VIEW] = BackendIdeView { psiItems() }

    // Write access is checked once, when the snapshot is built, and a null provider is stored when
    // it is missing.
    sink[PlatformDataKeys.COPY_PROVIDER] = withCheckingPermissions(session) { delegator.getCopyProvider() }
    sink[PlatformDataKeys.CUT_PROVIDER] = withCheckingPermissions(session) { delegator.getCutProvider() }
    sink[PlatformDataKeys.PASTE_PROVIDER] = withCheckingPermissions(session) { delegator.getPasteProvider() }
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = withCheckingPermissions(session) { BackendProjectViewDeleteElementProvider }

    sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) {
      nodes()?.toTypedArray<Navigatable>()
    }

    sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) {
      psiItems()?.map(PsiFileSystemItem::getVirtualFile)?.toTypedArray()
    }

    sink.lazy(CommonDataKeys.VIRTUAL_FILE) {
      // The first item in selection order is used, even when several are selected.
      psiItems()?.firstOrNull()?.virtualFile
    }

    sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) {
      nodes()?.mapNotNull { it.value as? PsiElement }?.toTypedArray()
    }

    sink.lazy(LangDataKeys.PSI_ELEMENT) {
      nodes()?.firstNotNullOfOrNull {
        it.value as? PsiElement
      }
    }

    // The first selected directory wins; otherwise the directory of the first file that has one.
    // Selecting file a.txt and then directory lib gives lib.
    sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
      psiItems()?.filterIsInstance<PsiDirectory>()?.firstOrNull()
        ?: psiItems()?.firstNotNullOfOrNull { item -> (item as? PsiFile)?.containingDirectory }
    }

    sink.lazy(PlatformCoreDataKeys.MODULE) {
      // Items with no module are ignored, and the result is null unless exactly one distinct
      // module remains, so a selection spanning two modules gives null.
      psiItems()?.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }?.distinct()?.singleOrNull()
    }

    sink.lazyNull(LangDataKeys.MODULE_CONTEXT)

    sink.lazy(LangDataKeys.MODULE_CONTEXT) {
      // A context is produced only when exactly one node is selected.
      nodes()?.singleOrNull()?.let { item -> moduleContext(session.project, item.value) }
    }

    sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
      val contexts = nodes()
        ?.mapNotNull(AbstractTreeNode<*>::getValue)
        ?.toTypedArray().orEmpty()
      moduleContexts(session.project, contexts).toTypedArray()
    }

    sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
      // When no selected node is a ModuleGroup, null is stored rather than an empty array.
      nodes()?.mapNotNull { it.value as? ModuleGroup }?.ifEmpty { null }?.toTypedArray()
    }
  }

  /**
   * The getter runs only after write access is confirmed, so providers are not created for clients
   * without it.
   */
  private fun <T> withCheckingPermissions(session: ClientProjectSession, getter: () -> T): T? {
    return if (ClientPermissionManager.getInstance(session).hasFileWriteAccess()) getter() else null
  }

  /**
   * Resolution order: the node's value if it is already a file system item, then the containing
   * file of a PSI value, and otherwise the node's virtual file looked up in the node's project.
   */
  private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
    return when (val item = node.value) {
      is PsiFileSystemItem -> item
      is PsiElement -> item.containingFile
      else -> (node as? ProjectViewNode<*>)?.virtualFile?.let { PsiUtilCore.findFileSystemItem(node.project, it) }
    }
  }
}
