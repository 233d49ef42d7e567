/*
 * Three states of login: none, in progress, and succeeded.
 */
package com.kwai.opensdk.allin.client.enums;

public enum LoginStatusType {
    NONE_LOGIN, LOGINING, LOGIN_SUCCESSED
}
