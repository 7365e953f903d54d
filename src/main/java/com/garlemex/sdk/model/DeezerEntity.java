package com.garlemex.sdk.model;

/**
 * An entity that has an id, a link and a type, and that can serialize itself to JSON.
 */
public interface DeezerEntity extends JsonEntity {
    /**
    *
    * @return id Id of the entity in the Deezer database
    */
    public abstract long getId();

    /**
     * 
     * @return link Link to the Web Page in the Deezer Web Site
     */
    public abstract String getLink();

    /**
     * 
     * @return internal type.
     */
    public abstract String getType();

}
