/*
 * Holds a dotted version string with an optional date and compares versions numerically, part by
 * part.
 */
package com.ellelin.mobile.utils;

import java.util.ArrayList;
import java.util.List;

public final class Version {

  public String version;
  /**
   * -1 means no date, and toString then leaves the date out.
   */
  public long date = -1;

  public Version(String version) {
    if (version == null || version.isEmpty()) {
      throw new IllegalArgumentException("Version can not be null or empty.");
    }
    this.version = version;
  }

  public Version() {
    this("0.0");
  }

  /**
   * Compares parts as integers and pads the shorter version with zeros: "1.10" beats "1.9" since
   * 10 > 9, while "1.2" and "1.2.0" are equal and give false. A null argument counts as lower; a
   * non-numeric or empty part, as from "1..2", throws NumberFormatException.
   */
  public boolean isMore(Version that) {
    if (that == null) {
      return true;
    }
    List<String> thatParts = split(that.version, '.');
    List<String> thisParts = split(this.version, '.');

    int length = Math.max(thisParts.size(), thatParts.size());

    for (int i = 0; i < length; i++) {
      // missing parts count as zero
      int thisPart = i < thisParts.size() ? Integer.valueOf(thisParts.get(i)) : 0;
      int thatPart = i < thatParts.size() ? Integer.valueOf(thatParts.get(i)) : 0;
      if (thisPart > thatPart) {
        return true;
      }
      if (thisPart < thatPart) {
        return false;
      }
    }
    return false;
  }

  /**
   * Splits on splitter and keeps empty parts, so "1." yields "1" and an empty string; a
   * one-character string comes back as a single part.
   */
  private List<String> split(String version, char splitter) {
    List<String> result = new ArrayList<String>();
    char[] value = version.toCharArray();
    if (value.length == 1) {
      result.add(version);
      return result;
    }
    char[] next = new char[value.length];
    int length = 0;
    for (int i = 0; i < value.length; i++) {
      char ch = value[i];
      if (ch == splitter) {
        char[] part = new char[length];
        System.arraycopy(next, 0, part, 0, length);
        result.add(new String(part));
        next = new char[value.length];
        length = 0;
      } else {
        next[length] = ch;
        length++;
      }
    }
    char[] part = new char[length];
    System.arraycopy(next, 0, part, 0, length);
    result.add(new String(part));

    return result;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("Version[version=").append(version);
    if (date != -1) {
      b.append(", date=").append(date);
    }
    b.append("]");
    return b.toString();
  }
}
