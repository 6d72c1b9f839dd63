// Stand-in for the host IDE platform: tells where something placed near a component goes (Java, as in the host).
package com.intellij.util.ui;

import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;

public abstract class PositionTracker<T> {
  private final Component component;

  public PositionTracker(Component component) {
    this.component = component;
  }

  public final Component getComponent() {
    return component;
  }

  public abstract RelativePoint recalculateLocation(T object);

  /** Always the same point. */
  public static final class Static<T> extends PositionTracker<T> {
    private final RelativePoint point;

    public Static(RelativePoint point) {
      super(point == null ? null : point.getOriginalComponent());
      this.point = point;
    }

    @Override
    public RelativePoint recalculateLocation(T object) {
      return point;
    }
  }
}
