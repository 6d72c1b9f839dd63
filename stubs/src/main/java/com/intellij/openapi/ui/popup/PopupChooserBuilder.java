// Stand-in for the host IDE platform: builds a chooser popup over a list, tree or table and keeps its settings (Java, as in the host).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.GenericListComponentUpdater;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.ActiveComponent;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JComponent chooserComponent;
  private final List<JBPopupListener> listeners = new ArrayList<>();
  private final List<KeyStroke> additionalKeystrokes = new ArrayList<>();
  private String title;
  private String adText;
  private Consumer<? super T> itemChosenCallback;
  private Consumer<? super Set<T>> itemsChosenCallback;
  private Consumer<? super T> itemSelectedCallback;
  private Runnable itemChosenRunnable;
  private Function<? super T, String> itemsNamer;
  private JComponent southComponent;
  private JComponent eastComponent;
  private boolean requestFocus = true;
  private boolean resizable;
  private boolean movable;
  private boolean modalContext;
  private boolean cancelKeyEnabled = true;
  private boolean cancelOnClickOutside = true;
  private boolean cancelOnWindowDeactivation = true;
  private boolean cancelOnOtherWindowOpen;
  private boolean filterAlwaysVisible;
  private boolean autoSelectIfEmpty = true;
  private boolean closeOnEnter = true;
  private boolean autoselectOnMouseMove;
  private boolean autoPackHeightOnFiltering = true;
  private boolean mayBeParent;
  private int visibleRowCount = 15;
  private Dimension minSize;
  private Font font;

  public PopupChooserBuilder(JList<T> list) { chooserComponent = list; }
  public PopupChooserBuilder(JTree tree) { chooserComponent = tree; }
  public PopupChooserBuilder(JTable table) { chooserComponent = table; }

  public PopupChooserBuilder<T> setTitle(String title) { this.title = title; return this; }
  public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) { itemChosenCallback = callback; return this; }
  public IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> callback) { itemsChosenCallback = callback; return this; }
  public PopupChooserBuilder<T> setItemChosenCallback(Runnable runnable) { itemChosenRunnable = runnable; return this; }
  public PopupChooserBuilder<T> setSouthComponent(JComponent cmp) { southComponent = cmp; return this; }
  public PopupChooserBuilder<T> setCouldPin(Processor<? super JBPopup> callback) { return this; }
  public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { this.requestFocus = requestFocus; return this; }
  public PopupChooserBuilder<T> setResizable(boolean forceResizable) { resizable = forceResizable; return this; }
  public PopupChooserBuilder<T> setMovable(boolean forceMovable) { movable = forceMovable; return this; }
  /**
   * Ignored here; the platform uses the key to remember the popup's size and place.
   */
  public PopupChooserBuilder<T> setDimensionServiceKey(String key) { return this; }
  public PopupChooserBuilder<T> setUseDimensionServiceForXYLocation(boolean use) { return this; }
  public PopupChooserBuilder<T> setCommandButton(ActiveComponent commandButton) { return this; }
  public PopupChooserBuilder<T> setModalContext(boolean modalContext) { this.modalContext = modalContext; return this; }
  public PopupChooserBuilder<T> setMinSize(Dimension dimension) { minSize = dimension; return this; }
  /**
   * The key binding is dropped here; the platform registers it on the popup and runs the listener
   * on that key.
   */
  public PopupChooserBuilder<T> registerKeyboardAction(KeyStroke keyStroke, ActionListener actionListener) { return this; }
  public PopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled) { cancelKeyEnabled = enabled; return this; }
  /**
   * The callback is dropped here; the platform asks it before cancelling and keeps the popup open
   * when it answers false.
   */
  public PopupChooserBuilder<T> setCancelCallback(Computable<Boolean> callback) { return this; }
  public PopupChooserBuilder<T> setCancelOnClickOutside(boolean cancelOnClickOutside) { this.cancelOnClickOutside = cancelOnClickOutside; return this; }
  public PopupChooserBuilder<T> setSettingButton(Component button) { return this; }
  public PopupChooserBuilder<T> addListener(JBPopupListener listener) { listeners.add(listener); return this; }
  public PopupChooserBuilder<T> setFilteringEnabled(Function<Object, String> namer) { itemsNamer = namer == null ? null : namer::fun; return this; }
  public PopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer) { itemsNamer = namer; return this; }
  public PopupChooserBuilder<T> setFilterAlwaysVisible(boolean state) { filterAlwaysVisible = state; return this; }
  public PopupChooserBuilder<T> setAutoSelectIfEmpty(boolean autoSelect) { autoSelectIfEmpty = autoSelect; return this; }
  public IPopupChooserBuilder<T> setSelectionMode(int selection) {
    if (chooserComponent instanceof JList<?> list) list.setSelectionMode(selection);
    return this;
  }
  @SuppressWarnings("unchecked")
  public IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    if (chooserComponent instanceof JList<?> list) list.setSelectedValue(preselection, shouldScroll);
    return this;
  }
  public IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> c) { itemSelectedCallback = c; return this; }
  public IPopupChooserBuilder<T> setFont(Font f) { font = f; chooserComponent.setFont(f); return this; }
  @SuppressWarnings("unchecked")
  public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    if (chooserComponent instanceof JList<?> list) ((JList<T>)list).setCellRenderer(renderer);
    return this;
  }

  /** A popup over the chooser component. */
  @Override
  public JBPopup createPopup() {
    // Only the title and listeners reach the popup in this stub; the chosen-item callbacks,
    // filtering, extra components, ad text, size and cancel settings are kept but not applied,
    // unlike the platform, which builds them into the popup.
    AbstractPopup popup = new AbstractPopup(chooserComponent);
    if (title != null) popup.setCaption(title);
    for (JBPopupListener listener : listeners) popup.addListener(listener);
    return popup;
  }

  /**
   * Null here, whereas the platform returns an updater that replaces the list's items while the
   * popup is shown.
   */
  public GenericListComponentUpdater<T> getBackgroundUpdater() { return null; }
  public IPopupChooserBuilder<T> withHintUpdateSupply() { return this; }
  public PopupChooserBuilder<T> addAdditionalChooseKeystroke(KeyStroke keyStroke) { additionalKeystrokes.add(keyStroke); return this; }
  public PopupChooserBuilder<T> setContentSplitter(JBSplitter splitter) { return this; }
  public PopupChooserBuilder<T> setAdText(String ad) { return setAdText(ad, javax.swing.SwingConstants.LEFT); }
  public PopupChooserBuilder<T> setAdText(String ad, int alignment) { adText = ad; return this; }
  public IPopupChooserBuilder<T> setAccessibleName(String title) { chooserComponent.getAccessibleContext().setAccessibleName(title); return this; }
  protected int getVisibleRowCount() { return visibleRowCount; }
  public IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount) { this.visibleRowCount = visibleRowCount; return this; }
  public PopupChooserBuilder<T> setCloseOnEnter(boolean closeOnEnter) { this.closeOnEnter = closeOnEnter; return this; }
  public PopupChooserBuilder<T> setFocusOwners(Component[] focusOwners) { return this; }
  public Function<? super T, String> getItemsNamer() { return itemsNamer; }
  public JComponent getChooserComponent() { return chooserComponent; }
  public PopupChooserBuilder<T> setEastComponent(JComponent cmp) { eastComponent = cmp; return this; }
  /**
   * Ignored here; the platform makes the popup translucent by this amount.
   */
  public PopupChooserBuilder<T> setAlpha(float alpha) { return this; }
  public PopupChooserBuilder<T> setMayBeParent(boolean mayBeParent) { this.mayBeParent = mayBeParent; return this; }
  public JComponent getPreferableFocusComponent() { return chooserComponent; }
  protected void addCenterComponentToContentPane(JPanel contentPane, JComponent component) { contentPane.add(component); }
  public PopupChooserBuilder<T> setAutoselectOnMouseMove(boolean doAutoSelect) { autoselectOnMouseMove = doAutoSelect; return this; }
  public boolean isAutoselectOnMouseMove() { return autoselectOnMouseMove; }
  public PopupChooserBuilder<T> setCancelOnWindowDeactivation(boolean cancelOnWindowDeactivation) { this.cancelOnWindowDeactivation = cancelOnWindowDeactivation; return this; }
  public IPopupChooserBuilder<T> setCancelOnOtherWindowOpen(boolean cancelOnWindow) { cancelOnOtherWindowOpen = cancelOnWindow; return this; }
  public IPopupChooserBuilder<T> setAutoPackHeightOnFiltering(boolean autoPackHeightOnFiltering) { this.autoPackHeightOnFiltering = autoPackHeightOnFiltering; return this; }
  public boolean isAutoPackHeightOnFiltering() { return autoPackHeightOnFiltering; }
}
