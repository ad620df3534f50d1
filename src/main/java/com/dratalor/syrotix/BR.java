package com.dratalor.syrotix;

/**
 * Property ids for data binding. The binding classes pass their ids to notifyPropertyChanged as
 * literals; only _all (every property changed) is named.
 */
public class BR {
  public static final int _all = 0;
}
