/*
 * Serializable data holder for one image entry: a name, an id, a list of image hashes and the
 * flags and numbers that decide whether the user can open it.
 */
package com.talmelin.pixelart.lib.dto;

import java.io.Serializable;
import java.util.List;

public class ImageItem implements Serializable {
    public String name;
    public String imageId;
    public List<ImageHash> image;
    public Boolean isOpenedByDefault = false;
    public Boolean isBuyByUser = false;
    public Integer icoId;
    public Integer price;


    /**
     * True when either flag is set: the image is open from the start or the user has bought it.
     */
    public boolean isOpened() {
        return isOpenedByDefault || isBuyByUser;
    }

    public ImageItem() {
    }

    @Override
    public String toString() {
        return "Item{" +
                "\nname='" + name + '\'' +
                "\n, imageId='" + imageId + '\'' +
                "\n, image=" + image +
                '}';
    }


}
