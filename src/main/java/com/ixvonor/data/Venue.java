/*
 * Venue row whose eight fields VenueDao fills through the full constructor or the setters, in
 * column order. getVenueLocale and getAddressString derive display values from the stored strings
 * without changing them.
 */
package com.ixvonor.data;

import java.util.Locale;

public class Venue {

    /**
     * Null until first insert, when VenueDao.updateKeyAfterInsert copies SQLite's rowid into it.
     */
    private Long id;
    private String name;
    private String address;
    private String city;
    private String postcode;
    private String currencyCode;
    /**
     * Stored as a language tag string and turned into a Locale only by getVenueLocale.
     */
    private String locale;
    /**
     * Persisted as 1 or 0 in CAN_ORDER.
     */
    private boolean canOrder;

    public Venue() {
    }

    public Venue(Long id, String name, String address, String city, String postcode, String currencyCode, String locale, boolean canOrder) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.city = city;
        this.postcode = postcode;
        this.currencyCode = currencyCode;
        this.locale = locale;
        this.canOrder = canOrder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean getCanOrder() {
        return canOrder;
    }

    public void setCanOrder(boolean canOrder) {
        this.canOrder = canOrder;
    }

    /** The locale that prices at this venue are formatted in, from its language tag such as "en-GB". */
    public Locale getVenueLocale() {
        // A null tag falls back to the device's default locale rather than failing.
        return locale != null ? Locale.forLanguageTag(locale) : Locale.getDefault();
    }

    /** The address lines, town and postcode that are set, joined by commas. */
    public String getAddressString() {
        final StringBuilder builder = new StringBuilder();
        // Parts are joined in fixed order: address, city, postcode.
        for (String part : new String[] { address, city, postcode }) {
            // Skips null and empty parts, e.g. address "1 High St", city null and postcode "AB1
            // 2CD" give "1 High St, AB1 2CD"; all three empty give "".
            if (part != null && part.length() > 0) {
                // The separator is added only once something has been appended, so the result
                // never starts with a comma.
                builder.append(builder.length() > 0 ? ", " : "").append(part);
            }
        }
        return builder.toString();
    }

}
