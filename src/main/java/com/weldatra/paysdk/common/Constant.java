package com.weldatra.paysdk.common;

public class Constant {
    /** The game's app id at the WeChat open platform. */
    public static final String WXAPPID = "wx_game_app_id";
}
