/*
 * Supplies overlay tiles to Google Maps. getTile asks fetchTile for a tile and substitutes an
 * empty zero-size tile when none is available, so it never returns null. fetchTile reads either
 * the default tile stream or the overlay tile at x, y, zoom from GOMapManager, then turns the
 * stream into bytes through readBytes. When that read throws IOException and fallbackLevels is
 * positive, it tries ancestor tiles at lower zooms and crops the matching part out of them through
 * scaledFallbackTile. All settings are fixed at construction.
 */
package com.allevan.android.goevent.modules.googlemap.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CustomTileProvider implements TileProvider {
    /**
     * Returned whenever no tile data could be produced: zero width, zero height and no bytes.
     */
    public final Tile ZERO_TILE = new Tile(0,0,new byte[0]);

    private Context context;
    private Boolean useDefaultTile;
    private Map overlayMap;
    /**
     * How many zoom levels above the requested one to search for a parent tile after a read
     * failure; 0 disables the fallback.
     */
    private int fallbackLevels;

    public CustomTileProvider(Context context, Boolean useDefaultTile, Map overlayMap) {
        // Builds a provider with no parent-tile fallback.
        this(context, useDefaultTile, overlayMap, 0);
    }

    public CustomTileProvider(Context context, Boolean useDefaultTile, Map overlayMap, int fallbackLevels) {
        this.context = context;
        this.useDefaultTile = useDefaultTile;
        this.overlayMap = overlayMap;
        this.fallbackLevels = fallbackLevels;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // If the tile can't be fetched, return the zero tile instead.
        Tile tile = fetchTile(x, y, zoom);

        return (tile == null) ? ZERO_TILE : tile;
    }

    /**
     * Drains the stream into memory in 16 KB chunks and closes it in every case. Returns null for
     * a null stream, an I/O error or running out of memory, which fetchTile then reports as a
     * missing tile.
     */
    private byte[] readBytes(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 16384;
        byte[] buffer = new byte[bufferSize];

        try {
            int len = 0;
            while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) try { inputStream.close(); } catch (Exception e) {  }
            if (byteBuffer != null) try { byteBuffer.close(); } catch (Exception e) {  }
        }

        // Closing a ByteArrayOutputStream has no effect, so its contents can still be read after
        // the finally block.
        return byteBuffer.toByteArray();
    }

    private Tile fetchTile(int x, int y, int zoom) {
        InputStream is = null;

        try {
            is = !useDefaultTile ? GOMapManager.from(context).getTileStream(overlayMap.getId(), zoom, x, y) : GOMapManager.from(context).getDefaultTile();
        } catch (IOException e) {
            // Tries parents from one level up to fallbackLevels levels up, closest first, and
            // returns the first that yields a bitmap.
            for (int i = 1; i <= fallbackLevels; ++i) {
                // Let's check if we translate at the boundaries of the max XYZ range of this tileset.
                if (zoom > overlayMap.getOverlayMaxZoomLevel() - fallbackLevels) {
                    // With overlay max zoom 16 and fallbackLevels 2, requests at zoom 15 or higher
                    // qualify; a zoom 17 request then tries zoom 16, then zoom 15.
                    int scaledZoom = zoom - i;

                    // Get the parent tile!
                    Tile adjustedTile = scaledFallbackTile(zoom, x, y, scaledZoom);
                    if (adjustedTile != null) {
                        return adjustedTile;
                    }
                }
            }
            is = null;
        }

        byte[] data = readBytes(is);

        if (data != null) {
            // Fetched tiles are declared as 256 pixels square and the bytes are passed on
            // unchanged.
            return new Tile(256, 256, data);
        }
        else {
            return null;
        }
    }

    /**
     * Loads the ancestor tile at zoomScale that covers (x, y) and crops out the part matching the
     * requested tile, re-encoded as PNG, or returns null if the parent can't be loaded. Example:
     * zoom 17 from zoomScale 15 gives multiplier 4; x 13 maps to parent x 3, and 13 % 4 = 1
     * selects the second column of a 256-pixel parent, offset 64 and width 64.
     */
    private Tile scaledFallbackTile(int zoom, int x, int y, int zoomScale) {
        int multiplier = (int)Math.pow(2, zoom - zoomScale);
        int x2 = x / multiplier;
        int y2 = y / multiplier;
        Bitmap parent = null;

        try {
            parent = GOMapManager.from(context).getTileBitmap(overlayMap.getId(), zoomScale, x2, y2);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (parent != null) {
            Bitmap subTile = Bitmap.createBitmap(parent,
                    ((x % multiplier) * (parent.getWidth() / multiplier)),
                    ((y % multiplier) * (parent.getHeight() / multiplier)),
                    parent.getWidth() / multiplier,
                    parent.getHeight() / multiplier);



            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            subTile.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            subTile.recycle();

            return new Tile(subTile.getWidth(), subTile.getHeight(), byteArrayOutputStream.toByteArray());
        }

        return null;
    }
}
