package com.talbeto.TALBETO0007;

import java.util.ArrayList;

/**
 * The store's two lists: products that can be bought and products already purchased.
 */
public class APGProductList {
    private ArrayList<APGProduct> mAvailable = new ArrayList<>();
    private ArrayList<APGProduct> mPurchased = new ArrayList<>();

    public ArrayList<APGProduct> getAvailable() {
        return mAvailable;
    }

    public ArrayList<APGProduct> getPurchased() {
        return mPurchased;
    }
}
