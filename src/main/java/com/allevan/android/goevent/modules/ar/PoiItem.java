/*
 * Adds public event fields to a Poi that starts without altitude, so its inclination is 0 until
 * its location is replaced.
 */
package com.allevan.android.goevent.modules.ar;

import java.util.Date;

public class PoiItem extends Poi {
    public PoiItem(int id, String buttonTitle, double latitude, double longitude) {
        super(id, buttonTitle, latitude, longitude);
    }

    public int identifier;
    public int type;
    public String name;
    public String venueName;
    public Date dateStart;
    public Date dateEnd;
    public Date timeStart;
    public Date timeEnd;
    public String photoSuffix;
}
