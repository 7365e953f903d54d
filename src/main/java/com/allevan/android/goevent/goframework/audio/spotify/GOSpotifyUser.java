/*
 * Holds one Spotify user profile in public fields set by the constructor. JSONNodes names the JSON
 * keys for each field, and SPTProduct lists the account tiers; each tier's toString returns a
 * lowercase label, for example PREMIUM gives "premium".
 */
package com.allevan.android.goevent.goframework.audio.spotify;

public class GOSpotifyUser {
    public String id = null;
    public String uri = null;
    public String emailAddress = null;
    public String country = null;
    public String displayName = null;
    public SPTProduct product = null;


    public GOSpotifyUser(String id, String uri, String emailAddress, String country, String displayName, SPTProduct product) {
        this.id = id;
        this.uri = uri;
        this.emailAddress = emailAddress;
        this.country = country;
        this.displayName = displayName;
        this.product = product;
    }

    /**
     * Key names for each field of a user JSON object; display_name is the snake_case key for
     * displayName.
     */
    public interface JSONNodes{
        String ID = "id";
        String URI = "uri";
        String EMAIL = "email";
        String COUNTRY = "country";
        String DISPLAY_NAME = "display_name";
        String PRODUCT = "product";
    }

    /**
     * The rank runs from FREE at 0 to UNKNOWN at 3, in declaration order.
     */
    public enum SPTProduct {
        FREE        ("free", 0),
        UNLIMITED   ("unlimited", 1),
        PREMIUM     ("premium", 2),
        UNKNOWN     ("unknown", 3);

        private String label;
        private int rank;

        private SPTProduct(String label, int rank) {
            this.label = label;
            this.rank = rank;
        }

        public String toString() { return this.label; }
    }
}
