/*
 * Value object for an entry holding name, size, rights, owner, group number, file name, link and
 * version. Each field is final and set by the constructor, and no getters are declared.
 */
package com.intellij.ide.remote;

public class EntryData {
  private final String name;
  private final long size;
  private final String rights;
  private final String owner;
  private final int group;
  private final String fileName;
  private final String link;
  private final String version;

  public EntryData(String name, long size, String rights, String owner, int group, String fileName, String link, long key, String version) {
    this.name = name;
    this.size = size;
    this.rights = rights;
    this.owner = owner;
    this.group = group;
    this.fileName = fileName;
    this.link = link;
    this.version = version;
  }
}
