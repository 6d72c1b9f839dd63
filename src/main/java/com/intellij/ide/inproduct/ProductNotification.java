/*
 * IDE notification whose title, content and type pass straight to the platform Notification
 * constructor.
 */
package com.intellij.ide.inproduct;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

public class ProductNotification extends Notification {
  public ProductNotification(byte keyTag, String title, String content, int keyMid, NotificationType type, int keyLow) {
    super("", title, content, type);
  }
}
