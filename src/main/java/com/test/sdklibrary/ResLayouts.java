/*
 * Gives the module's six layouts fixed names, each a static copy of its R.layout id, so other code
 * can reach them through this one class.
 */
package com.test.sdklibrary;

/**
 * Layout ids of this module, taken from R.layout.
 */
public final class ResLayouts {
  public static final int activity_uc_login = R.layout.activity_uc_login;
  public static final int activity_uc_network_detection = R.layout.activity_uc_network_detection;
  public static final int activity_uc_no_wx = R.layout.activity_uc_no_wx;
  public static final int activity_uc_site_list = R.layout.activity_uc_site_list;
  public static final int item_uc_site = R.layout.item_uc_site;
  public static final int uc_view_network_detection_item = R.layout.uc_view_network_detection_item;
}
