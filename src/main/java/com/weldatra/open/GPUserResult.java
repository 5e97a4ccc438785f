/*
 * Login outcome, filled by MCApi.loginPost through package-private fields. mErrCode stays -1 and
 * every string stays null unless the platform answered status 1.
 */
package com.weldatra.open;

public class GPUserResult {
    int mErrCode = -1;
    String accountNo;
    String token;
    String account;
    String ageStatus;
    String birthday;

    /** 1 when logged in, -1 when not. */
    public int getmErrCode() {
        return mErrCode;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getAgeStatus() {
        return ageStatus;
    }

    public String getBirthday() {
        return birthday;
    }
}
