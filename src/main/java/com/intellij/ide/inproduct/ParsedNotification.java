/*
 * NotificationInfo holding settings, title, id, content and a raw list of actions, all final and
 * set by the constructor. No getters are declared, so the class exposes none of these fields.
 */
package com.intellij.ide.inproduct;

import com.intellij.ide.remote.NotificationInfo;
import com.intellij.ide.remote.NotificationSettings;
import java.util.List;

public class ParsedNotification implements NotificationInfo {
  private final NotificationSettings settings;
  private final String title;
  private final String id;
  private final String content;
  private final List actions;

  public ParsedNotification(NotificationSettings settings, String title, String id, String content, List actions) {
    this.settings = settings;
    this.title = title;
    this.id = id;
    this.content = content;
    this.actions = actions;
  }
}
