// Stand-in for the host IDE platform: a pane of the Project View (Java, as in the host).
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class AbstractProjectViewPane implements Disposable {
  protected final Project myProject;
  protected JTree myTree;
  private final List<TreePath> myExpandedPaths = new ArrayList<>();

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public abstract String getId();
  public abstract String getTitle();
  public abstract Icon getIcon();
  public abstract int getWeight();
  public abstract JComponent createComponent();
  public abstract SelectInTarget createSelectInTarget();
  public abstract ActionCallback updateFromRoot(boolean restoreExpandedPaths);
  public abstract void select(Object element, VirtualFile file, boolean requestFocus);

  public JTree getTree() { return myTree; }

  public boolean supportsManualOrder() { return true; }
  public boolean supportsAbbreviatePackageNames() { return true; }
  public boolean supportsCompactDirectories() { return true; }
  public boolean supportsFlattenModules() { return true; }
  public boolean supportsHideEmptyMiddlePackages() { return true; }
  public boolean supportsShowExcludedFiles() { return true; }
  public boolean supportsShowLibraryContents() { return true; }
  public boolean supportsShowModules() { return true; }
  public boolean supportsFoldersAlwaysOnTop() { return true; }
  public boolean supportsSortByType() { return true; }
  public boolean supportsSortByTime() { return true; }

  /**
   * The body is empty here; the platform's pane registers drag and drop for its tree in this
   * method, so a pane relying on it gets no dragging or dropping.
   */
  protected void enableDnD() {}

  /**
   * The body is empty here, unlike the platform's pane, which puts data about its selection into
   * the sink.
   */
  public void uiDataSnapshot(DataSink sink) {}

  protected void saveExpandedPaths() {
    myExpandedPaths.clear();
    if (myTree == null) return;
    for (int row = 0; row < myTree.getRowCount(); row++) {
      TreePath path = myTree.getPathForRow(row);
      if (myTree.isExpanded(path)) myExpandedPaths.add(path);
    }
  }

  protected void restoreExpandedPaths() {
    if (myTree == null) return;
    for (TreePath path : myExpandedPaths) myTree.expandPath(path);
  }

  /** The selected nodes of the class: the last path components, or the user objects they hold. */
  public <T> List<T> getSelectedNodes(Class<T> nodeClass) {
    List<T> result = new ArrayList<>();
    TreePath[] paths = myTree == null ? null : myTree.getSelectionPaths();
    if (paths == null) return result;
    for (TreePath path : paths) {
      Object node = path.getLastPathComponent();
      if (node instanceof DefaultMutableTreeNode) node = ((DefaultMutableTreeNode)node).getUserObject();
      if (nodeClass.isInstance(node)) result.add(nodeClass.cast(node));
    }
    return result;
  }

  @Override
  public void dispose() {
    myTree = null;
  }

  /** A pane whose selection completes later. */
  public interface ProjectViewPaneWithAsyncSelect {
    ActionCallback selectCB(Object element, VirtualFile file, boolean requestFocus);
  }
}
