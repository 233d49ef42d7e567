package com.kwai.opensdk.allin.internal.fusion;

/**
 * Application-level listener kept in GlobalData's list.
 */
public interface IApplicationListener {
}
