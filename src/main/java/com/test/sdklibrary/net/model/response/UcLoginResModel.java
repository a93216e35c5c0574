/*
 * Login response with the session token, the user's name and portrait, and the sites the user may
 * choose from.
 */
package com.test.sdklibrary.net.model.response;

import java.util.List;

public class UcLoginResModel {
    public String token;
    public String bestUserName;
    public String bestUserPortraitUrl;
    public List<SiteItem> authList;
}
