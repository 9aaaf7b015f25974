/*
 * Carries the store's product filter; the no-argument constructor picks ShowAll, the enum's only
 * value.
 */
package com.talbeto.TALBETO0007;

/**
 * Which products the store loads.
 */
public class TMMStoreLoadSettings {

    public enum eShowWhichProducts {
        ShowAll
    }

    private eShowWhichProducts mShowWhichProducts;

    public TMMStoreLoadSettings() {
        this(eShowWhichProducts.ShowAll);
    }

    public TMMStoreLoadSettings(eShowWhichProducts pShowWhichProducts) {
        this.mShowWhichProducts = pShowWhichProducts;
    }
}
