// Stand-in for the host IDE platform: the popup implementation, its settings and where it shows (Java, as in the host).
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder;
import com.intellij.ui.CaptionPanel;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Never opens a window: every show variant only records the owner and sets the visible flag,
 * whereas the platform builds, sizes and places a real popup window.
 */
public class AbstractPopup implements JBPopup {
  private final List<JBPopupListener> listeners = new CopyOnWriteArrayList<>();
  private final JComponent content;
  private final CaptionPanel caption = new CaptionPanel();
  private Project project;
  private Runnable finalRunnable;
  private Dimension size;
  private Dimension minimumSize;
  private String adText;
  private boolean requestFocus = true;
  private boolean ok;
  private Component owner;
  private boolean visible;
  private boolean disposed;

  public AbstractPopup() {
    this(new JPanel());
  }

  public AbstractPopup(JComponent content) {
    this.content = content;
  }

  public void addListener(JBPopupListener listener) { listeners.add(listener); }
  public void removeListener(JBPopupListener listener) { listeners.remove(listener); }
  public void setAdText(String s, int alignment) { adText = s; }
  public CaptionPanel getTitle() { return caption; }
  public void setCaption(String title) { caption.setText(title); }
  public boolean isModalContext() { return false; }
  public void setFinalRunnable(Runnable finalRunnable) { this.finalRunnable = finalRunnable; }
  public void setRequestFocus(boolean requestFocus) { this.requestFocus = requestFocus; }
  public void setMinimumSize(Dimension size) { minimumSize = size; }
  public void setOk(boolean ok) { this.ok = ok; }
  public Project getProject() { return project; }
  public void setProject(Project project) { this.project = project; }
  @Override public JComponent getContent() { return content; }
  public JComponent getComponent() { return content; }
  @Override public boolean isVisible() { return visible; }
  public boolean isPersistent() { return false; }
  public boolean canShow() { return !visible && !disposed; }
  public boolean isFocused() { return false; }
  public boolean isNativePopup() { return false; }
  public void moveToFitScreen() {}
  public void setSize(Dimension size) { this.size = size; }
  public Dimension getSize() { return size; }
  /**
   * Takes the content's preferred size whatever the two flags say, while the platform packs only
   * the requested dimensions.
   */
  public void pack(boolean width, boolean height) { size = content.getPreferredSize(); }
  /**
   * Always the origin here, whatever the data context, unlike the platform, which computes a point
   * near the caret or focused component.
   */
  public Point getBestPositionFor(DataContext dataContext) { return new Point(); }

  public void showInCenterOf(Component aComponent) { show(aComponent); }
  public void showUnderneathOf(Component aComponent) { show(aComponent); }
  public void showUnderneathOf(Component aComponent, boolean useAlignment) { show(aComponent); }
  public void show(RelativePoint point) { show(point.getOriginalComponent()); }
  public void showInBestPositionFor(DataContext dataContext) { show(content); }
  public void showInBestPositionFor(Editor editor) { show(content); }
  /**
   * The screen point is ignored; only the owner is recorded.
   */
  public void showInScreenCoordinates(Component owner, Point point) { show(owner); }
  public void showInFocusCenter() { show(content); }
  public void showCenteredInCurrentWindow(Project project) { show(getCurrentWindow(project)); }
  protected void showImpl(PopupShowOptionsBuilder showOptions) { show(showOptions.build().getOwner()); }

  /** Marks the popup shown to the owner's window after telling the listeners. */
  @Override
  public void show(@org.jetbrains.annotations.NotNull Component owner) {
    if (!canShow()) return;
    for (JBPopupListener listener : listeners) listener.beforeShown(new LightweightWindowEvent(this));
    beforeShow();
    this.owner = owner;
    visible = true;
  }

  protected void beforeShow() {}

  protected Window getCurrentWindow(Project project) {
    return owner == null ? null : SwingUtilities.getWindowAncestor(owner);
  }

  @Override public void cancel() { cancel(null); }

  public void cancel(InputEvent e) {
    if (!visible) return;
    visible = false;
    for (JBPopupListener listener : listeners) listener.onClosed(new LightweightWindowEvent(this, ok));
    if (finalRunnable != null) finalRunnable.run();
  }

  @Override
  public void dispose() {
    if (disposed) return;
    cancel(null);
    disposed = true;
  }

  @Override public boolean isDisposed() { return disposed; }
}
