/*
 * Serializable data holder for one item that groups image hashes under a name and id, with display
 * flags, counters for stars and completed levels, and an optional second key. snapSize derives a
 * factor of 1 or 2 from that key, and containImage checks whether a hash belongs to the item.
 */
package com.talmelin.pixelart.lib.dto;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable {
    public String name;
    public String imageId;
    public List<ImageHash> image;
    public Boolean _new = false;
    public Boolean _upd = false;
    public Boolean _ngm = false;
    public Boolean vip;
    public Integer icoId;
    public Boolean x2;
    public String x2key;
    public boolean isUrl;
    public Integer urlId;
    public boolean isOpened = false;
    public Integer countStarToOpen = 0;
    public Integer countCompletedLevel = 0;
    public Integer countTotalImages = 0;

    public Item() {
    }

    /**
     * Returns 1 when x2key is null or empty and 2 otherwise. For example, x2key "" gives 1 and any
     * non-empty key gives 2.
     */
    public int snapSize() {
        if (x2key == null || x2key.equals(""))
            return 1;
        return 2;
    }

    @Override
    public String toString() {
        return "Item{" +
                "\nname='" + name + '\'' +
                "\n, imageId='" + imageId + '\'' +
                "\n, image=" + image +
                '}';
    }

    /**
     * Scans the image list in order, skips null entries and stops at the first entry whose hash
     * equals currHash. It returns false when there is no match, including when the list is empty.
     */
    public boolean containImage(String currHash) {
        for (ImageHash img : image) {
            if (img != null) {
                if (img.hash.equals(currHash)) {
                    return true;
                }
            }
        }
        return false;
    }
}
