/*
 * One shared holder, set by a successful MCApi login. userId stays null before that, so requests
 * built from it leave out user_id.
 */
package com.weldatra.paysdk.bean;

/**
 * The logged-in player.
 */
public class PersonalCenterModel {
    private static final PersonalCenterModel INSTANCE = new PersonalCenterModel();
    public String account;
    public String userId;

    public static PersonalCenterModel getInstance() {
        return INSTANCE;
    }

    public String getAccount() {
        return account;
    }

    public String getUserId() {
        return userId;
    }
}
