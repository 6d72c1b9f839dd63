/*
 * A ConnectionState holding a ProjectHost, a string id and a message rate, all fixed at
 * construction.
 */
package com.intellij.ide.remote;

public class SessionSource implements ConnectionState {
  private final ProjectHost host;
  private final String id;
  private final int msgRate;

  public SessionSource(ProjectHost host, String id, int msgRate, long key) {
    this.host = host;
    this.id = id;
    this.msgRate = msgRate;
  }
}
