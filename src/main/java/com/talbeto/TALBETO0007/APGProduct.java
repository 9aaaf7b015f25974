/*
 * Models one store product: its titles and texts, the store details loaded for it from one of
 * three billing sources, and a purchase record that the service supplies. The purchase record is
 * read from disk at most once and then cached in memory; provideContent and deletePurchase update
 * the file and the cache together, so later reads skip the disk. Every subscription check (active,
 * grace period, auto-renew, platform) and the sort order derive from fields of that one record.
 * Dates arrive as epoch seconds and are converted to milliseconds before any comparison with the
 * clock.
 */
package com.talbeto.TALBETO0007;

import android.content.Context;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store product (a tip or a subscription) with the store details loaded for it and its
 * purchase state. The purchase state is the owned-product object the service sent for it, kept
 * encrypted in the private file named by the product's file id, so it survives a restart. With
 * nothing stored, nothing is purchased.
 */
public class APGProduct implements Comparable<APGProduct> {
    private String mProductId;
    private String mTitle;
    private String mDescription;
    private boolean mIsHTMLProduct;
    /**
     * A non-empty list makes this a bundle; null and empty both mean it is not one.
     */
    private ArrayList<String> mProducts;
    private String mGroup;
    private String mAssistantTitle;
    private String mSubscriptionTitle;
    private String mRenewMessage;
    private String mIntroductoryOfferMessage;
    private boolean mIsSubscription;
    /**
     * Name of the private file holding this product's encrypted purchase record; provideContent
     * overwrites the whole file, so each product needs a name of its own.
     */
    private String mFileId;
    /**
     * Used for file access, drawable lookups and date formatting.
     */
    private Context mContext;
    private ArrayList<ScreenShotMetaData> mScreenshots = new ArrayList<>();

    /**
     * At most one of these three is expected to be set; ProductTitleWithPrice checks them in this
     * order and uses the first that is non-null.
     */
    private ProductDetails mProductDetails;
    private SkuDetails mSkuDetails;
    private Product mAmazonProductDetails;

    /**
     * Cached purchase record; null means nothing is purchased.
     */
    private JSONObject mPurchase;
    /**
     * True once the file has been read, or the record has been written or deleted. It can be true
     * while mPurchase is null, which means nothing is stored.
     */
    private boolean mPurchaseLoaded = false;

    /**
     * Tip (one-time product) form.
     */
    public APGProduct(String productId, String title, String description, boolean isHTMLProduct, ArrayList<String> products, String group, String assistantTitle, String fileId, Context context) {
        this.mProductId = productId;
        this.mTitle = title;
        this.mDescription = description;
        this.mIsHTMLProduct = isHTMLProduct;
        this.mProducts = products;
        this.mGroup = group;
        this.mAssistantTitle = assistantTitle;
        this.mFileId = fileId;
        this.mContext = context;
    }

    /**
     * Subscription form: the group comes before the product list.
     */
    public APGProduct(String productId, String title, String description, boolean isHTMLProduct, String group, ArrayList<String> products, String subscriptionTitle, String renewMessage, String fileId, Context context) {
        // Delegates to the tip form with the arguments put back in its order and an empty
        // assistant title, then marks the product as a subscription.
        this(productId, title, description, isHTMLProduct, products, group, "", fileId, context);
        this.mSubscriptionTitle = subscriptionTitle;
        this.mRenewMessage = renewMessage;
        this.mIsSubscription = true;
    }

    public String ProductId() {
        return mProductId;
    }

    public String ProductIdWithOutBundleId() {
        return APGInAppPurchaseManager.TrimPackageName(mProductId);
    }

    public String ProductTitle() {
        return mTitle;
    }

    public String ProductDescription() {
        return mDescription;
    }

    public String ProductGroup() {
        return mGroup;
    }

    public String ProductAssistantTitle() {
        return mAssistantTitle;
    }

    public String SubscriptionTitle() {
        return mSubscriptionTitle;
    }

    public ArrayList<String> Products() {
        return mProducts;
    }

    /**
     * Null and empty lists both give false.
     */
    public boolean IsBundleProduct() {
        return mProducts != null && mProducts.size() > 0;
    }

    public boolean IsHTMLProduct() {
        return mIsHTMLProduct;
    }

    public boolean isSubscription() {
        return mIsSubscription;
    }

    public ArrayList<ScreenShotMetaData> getProductScreenshots() {
        return mScreenshots;
    }

    public void setIntroductoryOfferMessage(String message) {
        this.mIntroductoryOfferMessage = message;
    }

    public ProductDetails ProductDetails() {
        return mProductDetails;
    }

    public void setProductDetails(ProductDetails details) {
        this.mProductDetails = details;
    }

    public SkuDetails SkuDetails() {
        return mSkuDetails;
    }

    public void setSkuDetails(SkuDetails details) {
        this.mSkuDetails = details;
    }

    public Product AmazonProductDetails() {
        return mAmazonProductDetails;
    }

    public void setAmazonProductDetails(Product details) {
        this.mAmazonProductDetails = details;
    }

    /**
     * The title followed by the price of whichever store details are loaded; the title alone
     * while none are.
     */
    public String ProductTitleWithPrice() {
        String price = null;
        if (mProductDetails != null) {
            // A one-time offer's price is used first. For a subscription, the price comes from the
            // first pricing phase of the first offer.
            if (mProductDetails.getOneTimePurchaseOfferDetails() != null) {
                price = mProductDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            } else if (mProductDetails.getSubscriptionOfferDetails() != null && mProductDetails.getSubscriptionOfferDetails().size() > 0) {
                price = mProductDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            }
        } else if (mSkuDetails != null) {
            price = mSkuDetails.getPrice();
        } else if (mAmazonProductDetails != null) {
            price = mAmazonProductDetails.getPrice();
        }
        // Example: title "Tip" and price "$1.99" give "Tip - $1.99"; a missing or empty price
        // gives just "Tip".
        return HelperMethods.stringHasValue(price) ? mTitle + " - " + price : mTitle;
    }

    /**
     * Takes the keys that APGInAppPurchaseManager.MetadataToString writes: title, description,
     * assistant title, "hashtml" and the screenshots' resource names.
     */
    public void updateMetaData(JSONObject metaData) throws JSONException {
        // Each key overwrites its field only when present, so partial metadata keeps the current
        // values for the rest.
        if (metaData.has("title")) {
            mTitle = metaData.getString("title");
        }
        if (metaData.has("description")) {
            mDescription = metaData.getString("description");
        }
        if (metaData.has("assistanttitle")) {
            mAssistantTitle = metaData.getString("assistanttitle");
        }
        if (metaData.has("hashtml")) {
            // Only the exact string "1" turns HTML on; any other value turns it off.
            mIsHTMLProduct = metaData.getString("hashtml").equals("1");
        }
        if (metaData.has("images")) {
            JSONArray images = metaData.getJSONArray("images");
            // A present "images" key replaces the whole screenshot list, even when the array is
            // empty.
            mScreenshots = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                // getIdentifier returns 0 when no drawable has that name, and such names are
                // skipped.
                int resourceId = mContext.getResources().getIdentifier(images.getString(i), "drawable", mContext.getPackageName());
                if (resourceId != 0) {
                    mScreenshots.add(new ScreenShotMetaData(resourceId));
                }
            }
        }
    }

    // region <Purchase state>

    /**
     * Stores the owned-product object from the service for this product.
     */
    public synchronized void provideContent(JSONObject ownedProduct) {
        File file = mContext.getFileStreamPath(mFileId);
        try {
            OutputStream outputStream = new FileOutputStream(file);
            // The service object is serialized to JSON, encrypted, and written as bytes in the
            // platform default charset.
            outputStream.write(HelperMethods.encryptText(ownedProduct.toString(), mContext).getBytes());
            outputStream.close();
            // The cache is updated only after the write succeeds; on an IOException the previous
            // in-memory state stays.
            mPurchase = ownedProduct;
            mPurchaseLoaded = true;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public synchronized void deletePurchase() {
        // The delete result is ignored. The cache is marked loaded, so purchase() never goes back
        // to the file.
        mContext.getFileStreamPath(mFileId).delete();
        mPurchase = null;
        mPurchaseLoaded = true;
    }

    /**
     * The stored owned-product object, read from its file once; null when none is stored or it no
     * longer decrypts.
     */
    private synchronized JSONObject purchase() {
        // The flag is set before reading, so a missing file, a failed decryption or bad JSON is
        // tried only once and leaves mPurchase null. The method is synchronized with the two
        // writers, so a first read cannot interleave with a write.
        if (!mPurchaseLoaded) {
            mPurchaseLoaded = true;
            String stored = HelperMethods.decryptText(HelperMethods.readFromFile(mContext, mFileId), mContext);
            if (HelperMethods.stringHasValue(stored)) {
                try {
                    mPurchase = new JSONObject(stored);
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
        return mPurchase;
    }

    public boolean HasPurchasedProduct() {
        return purchase() != null;
    }

    public boolean hasPurchasedSubscription() {
        return isSubscription() && HasPurchasedProduct();
    }

    /**
     * Active until the expiration date, and on through the grace period.
     */
    public boolean isSubscriptionActive() {
        // With no dates stored, both dates read as 0, so a purchased subscription is neither
        // before expiry nor in grace, and it counts as inactive.
        return hasPurchasedSubscription() && (System.currentTimeMillis() < getExpirationDate() || isInGracePeriod());
    }

    public boolean isInGracePeriod() {
        long now = System.currentTimeMillis();
        // The grace window is half-open: it includes the expiration instant and excludes the grace
        // end.
        return hasPurchasedSubscription() && now >= getExpirationDate() && now < getGracePeriodEndDate();
    }

    public boolean getIsGoogleInGracePeriod() {
        return isInGracePeriod() && getPurchasePlatform().equals("Google");
    }

    public boolean getAutoRenewStatus() {
        // Only "1" counts as auto-renewing; a missing key gives an empty string and so false.
        return purchase() != null && purchase().optString("autorenew").equals("1");
    }

    public String getPurchasePlatform() {
        // The result is empty when nothing is stored or the key is absent.
        return purchase() == null ? "" : purchase().optString("platform");
    }

    public boolean PurchaseOnDifferentPlatform() {
        // An empty platform counts as the current one, so it never reports a different platform.
        return HelperMethods.stringHasValue(getPurchasePlatform()) && !getPurchasePlatform().equals(Constants.platForm());
    }

    /**
     * Milliseconds; 0 when no date is stored. The service sends epoch seconds.
     */
    public long getExpirationDate() {
        return storedDate("expirationdate");
    }

    public long getGracePeriodEndDate() {
        return storedDate("graceperiodenddate");
    }

    public String getExpirationDateForDisplay() {
        return new APGAppSettings(mContext).toDateAndTimeStringFormat(getExpirationDate());
    }

    public String getGracePeriodEndDateForDisplay() {
        return new APGAppSettings(mContext).toDateAndTimeStringFormat(getGracePeriodEndDate());
    }

    /**
     * Example: a stored "12.9" becomes 12000 ms, because the fraction is dropped and the seconds
     * are scaled. A missing or empty value gives 0.
     */
    private long storedDate(String key) {
        JSONObject p = purchase();
        if (p == null || !HelperMethods.stringHasValue(p.optString(key))) {
            return 0;
        }
        return HelperMethods.convertToDateTimeLongFromCloudStorage(p.optString(key));
    }
    // endregion </Purchase state>

    /**
     * The subscription that runs longest comes first.
     */
    @Override
    public int compareTo(APGProduct other) {
        // The comparison is reversed so the latest expiration sorts first. Products with no stored
        // date, including tips, compare as 0 and so come last.
        return Long.compare(other.getExpirationDate(), this.getExpirationDate());
    }
}
