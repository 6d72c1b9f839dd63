// Stand-in for the host IDE platform: replaces the items of a chooser while it is shown (Java, as in the host).
package com.intellij.openapi.ui;

import java.util.List;

public interface GenericListComponentUpdater<T> {
  void replaceModel(List<? extends T> data);
}
