/*
 * Hears "0" or "-1" from MCApi.payNew once the order request answers.
 */
package com.weldatra.open;

public interface PayCallback {
    void callback(String result);
}
