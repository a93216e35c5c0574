/*
 * Request body for choosing a site, carrying the auth token and the chosen authorization.
 */
package com.test.sdklibrary.net.model.request;

public class ChooseSiteReqModel {
    public String authToken;
    public String chosenAuth;
    public String accountType;
    public String appName;
}
