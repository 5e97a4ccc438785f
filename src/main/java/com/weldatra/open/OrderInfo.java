package com.weldatra.open;

public class OrderInfo {
    String productName;
    String productDesc;
    int amount;
    String gameVersion;
    String extendInfo;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    /** The game's own order id, handed back to the game's server when the order is paid. */
    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}
