/*
 * Holds one shop entry (display name, description, price, image URL and billing SKU) and is
 * Parcelable so that a list of entries can travel from ShopManager to ShopActivity inside an
 * intent.
 */
package com.eldezo.testiq;

import android.os.Parcel;
import android.os.Parcelable;

class ShopItemModel implements Parcelable {
    private String shopItemName;
    private String shopItemDescription;
    private double shopItemPrice;
    private String shopItemImage;
    private String shopItemSku;

    String getShopItemName() {
        return shopItemName;
    }

    String getShopItemDescription() {
        return shopItemDescription;
    }

    double getShopItemPrice() {
        return shopItemPrice;
    }

    String getShopItemImage() {
        return shopItemImage;
    }

    String getShopItemSku() {
        return shopItemSku;
    }

    /**
     * The write order name, description, price, image, SKU must match the read order in the Parcel
     * constructor, because parcel values are read by position, not by name.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(shopItemName);
        parcel.writeString(shopItemDescription);
        parcel.writeDouble(shopItemPrice);
        parcel.writeString(shopItemImage);
        parcel.writeString(shopItemSku);
    }

    /**
     * Rebuilds an entry from a parcel; only CREATOR calls this, with the parcel positioned at the
     * start of an entry.
     */
    private ShopItemModel(Parcel parcel) {
        this.shopItemName = parcel.readString();
        this.shopItemDescription = parcel.readString();
        this.shopItemPrice = parcel.readDouble();
        this.shopItemImage = parcel.readString();
        this.shopItemSku = parcel.readString();
    }

    ShopItemModel(String shopItemName, String shopItemDescription,
                  double shopItemPrice, String shopItemImage, String shopItemSku) {
        this.shopItemName = shopItemName;
        this.shopItemDescription = shopItemDescription;
        this.shopItemPrice = shopItemPrice;
        this.shopItemImage = shopItemImage;
        this.shopItemSku = shopItemSku;
    }

    @Override
    public int describeContents() {
        // 0 because the entry holds no file descriptors.
        return 0;
    }

    /**
     * Factory that getParcelableArrayListExtra uses to rebuild the entries on the receiving side.
     */
    public static final Parcelable.Creator<ShopItemModel> CREATOR
            = new Parcelable.Creator<ShopItemModel>() {
        @Override
        public ShopItemModel createFromParcel(Parcel in) {
            return new ShopItemModel(in);
        }
        @Override
        public ShopItemModel[] newArray(int size) {
            return new ShopItemModel[size];
        }
    };
}
