/*
 * Told "1" by MCApi after the floating ball's 注销 logs the player out.
 */
package com.weldatra.open;

public interface LogoutCallback {
    void logoutResult(String result);
}
