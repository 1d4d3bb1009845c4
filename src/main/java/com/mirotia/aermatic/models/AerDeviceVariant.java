/*
 * Holds one refill variant as a plain data object. Its fields are public so database code can fill
 * them directly, while screens go through the accessors, which only read and write the fields with
 * no checks or conversion. Serializable, so a variant can be passed whole between components.
 */
package com.mirotia.aermatic.models;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of device_variants: a refill variant from the server's product list, keyed by its
 * product id.
 */
public class AerDeviceVariant implements Serializable {
    /**
     * Stays null after the five-argument constructor and must be set separately.
     */
    public String variantId;

    public String variantName;

    public String productName;

    public String description;

    public String imagePath;

    /**
     * A colour string that Color.parseColor accepts, for example "#FF8800".
     */
    public String variantColor;

    public String variantShoppingLink;

    public Date createdAt;

    public Date updatedAt;

    /**
     * Leaves every field null; callers fill them through the setters or the public fields.
     */
    public AerDeviceVariant() {
    }

    /**
     * Used by DeviceDao_Impl when it reads a variant row; the other fields are set directly.
     */
    public AerDeviceVariant(String variantName, String variantColor, String variantShoppingLink, Date createdAt, Date updatedAt) {
        // variantId, productName, description and imagePath stay null here.
        this.variantName = variantName;
        this.variantColor = variantColor;
        this.variantShoppingLink = variantShoppingLink;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    /**
     * productName and description have setters but no getters here, so code that reads them uses
     * the public fields.
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVariantColor() {
        return variantColor;
    }

    public void setVariantColor(String variantColor) {
        this.variantColor = variantColor;
    }

    public String getVariantShoppingLink() {
        return variantShoppingLink;
    }

    public void setVariantShoppingLink(String variantShoppingLink) {
        this.variantShoppingLink = variantShoppingLink;
    }

    /**
     * The timestamps likewise have setters only.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
