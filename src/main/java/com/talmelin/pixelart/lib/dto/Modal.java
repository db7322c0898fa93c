/*
 * Public-field holder for a hash, a name, an image list, a sticker and the x2 values.
 */
package com.talmelin.pixelart.lib.dto;

import java.util.List;

public class Modal {
    public String hash;
    public String name;
    public List<ImageHash> images;
    public String sticker;
    public Boolean x2;
    public String x2key;

    public Modal() {
    }
}
