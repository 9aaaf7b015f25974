package com.talbeto.TALBETO0007;

/**
 * A product screenshot, kept as the app resource that holds it.
 */
public class ScreenShotMetaData {
    private int mResourceId;

    public ScreenShotMetaData(int pResourceId) {
        this.mResourceId = pResourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
