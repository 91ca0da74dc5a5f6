/*
 * Keys for values read from SmvLib.config, such as OAuth client credentials and the app name.
 */
package com.dalravan.smv_lib.device;

public enum ConfigKey {
    SMV_AnalyticsID,
    SMV_AppID,
    SMV_AppName,
    SMV_AppKey,
    SMV_OauthClientKey,
    SMV_OauthClientPwd,
    SMV_VersionApp,
    SMV_BaseUrlProxy,
    SMV_Salt,
    SMV_Analytics_Google,
    SMV_Analytics_Piwik
}
