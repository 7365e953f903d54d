package com.garlemex.sdk.model;

/**
 * An entity that exposes image URLs in small, medium and big sizes. Any of them may be null.
 */
public interface ImageOwnerEntity {
    /**
     * Gets the url of the image for a small size.
     * 
     * @return the url of the image or <code>null</code> if no image exists.
     */
    String getSmallImageUrl();
    
    /**
     * Gets the url of the image for a medium size.
     * 
     * @return the url of the image or <code>null</code> if no image exists.
     */
    String getMediumImageUrl();
    
    /**
     * Gets the url of the image for a big size.
     * 
     * @return the url of the image or <code>null</code> if no image exists.
     */
    String getBigImageUrl();
}
