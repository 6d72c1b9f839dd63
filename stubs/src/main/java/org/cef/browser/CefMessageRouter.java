// Stand-in for the host IDE platform: the host's JCEF message router, which subclasses build with their configuration (the served jcef-api has no such constructor).
package org.cef.browser;

import org.cef.handler.CefMessageRouterHandler;

public abstract class CefMessageRouter {
  private final CefMessageRouterConfig config;

  protected CefMessageRouter(CefMessageRouterConfig config) {
    this.config = config;
  }

  public final CefMessageRouterConfig getMessageRouterConfig() {
    return config;
  }

  public abstract void dispose();

  public abstract boolean addHandler(CefMessageRouterHandler handler, boolean first);

  public abstract boolean removeHandler(CefMessageRouterHandler handler);

  public abstract void cancelPending(CefBrowser browser, CefMessageRouterHandler handler);

  public static class CefMessageRouterConfig {
    public String jsQueryFunction;
    public String jsCancelFunction;

    public CefMessageRouterConfig() {
      this("cefQuery", "cefQueryCancel");
    }

    public CefMessageRouterConfig(String queryFunction, String cancelFunction) {
      jsQueryFunction = queryFunction;
      jsCancelFunction = cancelFunction;
    }
  }
}
