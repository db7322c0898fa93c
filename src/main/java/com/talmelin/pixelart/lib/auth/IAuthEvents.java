/*
 * Callbacks AuthManager fires for sign-in start, data loading, completion, cancellation and
 * errors.
 */
package com.talmelin.pixelart.lib.auth;

public interface IAuthEvents {
    void onAuthCompleted(User user);
    void onUserNonAuth();
    void onStartAuth();
    void onStartLoadingUserData();
    void onAuthCanceled();
    void onAuthError(String error);
}
