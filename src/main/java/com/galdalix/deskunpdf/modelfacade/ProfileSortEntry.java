/*
 * Pairs a profile name with its sort order and compares entries by ascending order, so 1 sorts
 * before 4.
 */
package com.galdalix.deskunpdf.modelfacade;

class ProfileSortEntry implements Comparable
{
  String name;

  int sortOrder;

  ProfileSortEntry(String name, int sortOrder) {
    this.name = name;
    this.sortOrder = sortOrder;
  }

  @Override
  public int compareTo(Object another) {
    ProfileSortEntry entry2 = (ProfileSortEntry) another;
    return sortOrder - entry2.sortOrder;
  }

}
