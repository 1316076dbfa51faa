/*
 * Holds one vaulted card as a plain bean: its numeric id, token, card type, last four digits and
 * an expired flag. DaoVaultedCardDao maps it to and from table rows, and it can also be written to
 * an Android Parcel. The parcel write and the protected parcel constructor must walk the fields in
 * the same order.
 */
package com.ixvonor.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card saved in the user's payment vault, known by its token.
 */
public class DaoVaultedCard implements Parcelable {

    /**
     * Row key. The DAO treats null as not yet stored and sets it from the row id after an insert.
     */
    private Long id;
    private String token;
    private String cardType;
    private String lastFourDigits;
    private boolean isExpired;

    public DaoVaultedCard() {
    }

    public DaoVaultedCard(Long id, String token, String cardType, String lastFourDigits, boolean isExpired) {
        this.id = id;
        this.token = token;
        this.cardType = cardType;
        this.lastFourDigits = lastFourDigits;
        this.isExpired = isExpired;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    public boolean getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue carries a type tag with the value, so a null id survives the round trip. The
        // constructor below reads it back with readValue.
        dest.writeValue(id);
        dest.writeString(token);
        dest.writeString(cardType);
        dest.writeString(lastFourDigits);
        // The flag goes into the parcel as one byte: true becomes 1 and false becomes 0.
        dest.writeByte((byte) (isExpired ? 1 : 0));
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Changing either order alone
     * would put values into the wrong fields.
     */
    protected DaoVaultedCard(Parcel in) {
        id = (Long) in.readValue(DaoVaultedCard.class.getClassLoader());
        token = in.readString();
        cardType = in.readString();
        lastFourDigits = in.readString();
        isExpired = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<DaoVaultedCard> CREATOR = new Parcelable.Creator<DaoVaultedCard>() {
        @Override
        public DaoVaultedCard createFromParcel(Parcel in) {
            return new DaoVaultedCard(in);
        }

        @Override
        public DaoVaultedCard[] newArray(int size) {
            return new DaoVaultedCard[size];
        }
    };

}
