/*
 * Contract for building product entry data, reading a major-release date and a build date from
 * three key parts, and creating a record checker. It is separate from the empty ConnectionState in
 * the remote package.
 */
package com.intellij.ide.buildinfo;

import com.intellij.ide.remote.EntryData;
import java.util.Date;

public interface ConnectionState {
  EntryData createProductInfo(String buildTime, long build, String fullProductName, long seed, String productCode,
                              int applicationColor, String applicationIconUrl, String productComments, String releaseKey);

  Date getMajorReleaseDate(byte keyTag, int keyMid, int keyLow);

  Date getBuildDate(byte keyTag, int keyMid, int keyLow);

  RecordChecker createChecker();
}
