/*
 * One shared holder of the game and channel values. Its fields stay null until MCApi.setParams,
 * and MCApi sends gameId and promoteId with every request.
 */
package com.weldatra.paysdk.bean;

/**
 * The game and channel values given to MCApi.setParams.
 */
public class ChannelAndGameInfo {
    private static final ChannelAndGameInfo INSTANCE = new ChannelAndGameInfo();
    public String promoteId;
    public String promoteAccount;
    public String gameId;
    public String gameName;
    public String gameAppId;

    public static ChannelAndGameInfo getInstance() {
        return INSTANCE;
    }

    public String getGameId() {
        return gameId;
    }
}
