/*
 * Callbacks through which the site-choice request reports its ticket or its failure.
 */
package com.test.sdklibrary.ui.siteList;

import com.test.sdklibrary.ui.base.Model;

public interface SiteListView extends Model {
    void onTicket(String ticket);

    void onFailure(String code, String error);
}
