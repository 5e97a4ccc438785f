package com.weldatra.open;

public class GPExitResult {
    /** -2: the player chose to quit; -1: the exit dialog could not be shown. */
    public int mResultCode;

    GPExitResult(int resultCode) {
        mResultCode = resultCode;
    }
}
