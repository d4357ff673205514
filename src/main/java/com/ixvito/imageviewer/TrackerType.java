/*
 * Three tracker kinds; their declaration order fixes the ordinals 0, 1 and 2.
 */
package com.ixvito.imageviewer;

public enum TrackerType {
  APP_TRACKER,

  GLOBAL_TRACKER,

  ECOMMERCE_TRACKER,
}
