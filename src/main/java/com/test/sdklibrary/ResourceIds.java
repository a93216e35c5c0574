package com.test.sdklibrary;

/**
 * Drawable ids of this module, taken from R.drawable.
 */
public final class ResourceIds {
  public static final int view_waiting_bg = R.drawable.view_waiting_bg;
}
