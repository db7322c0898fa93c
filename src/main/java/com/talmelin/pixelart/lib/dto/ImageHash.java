/*
 * Serializable pair of public string fields, a hash and a name.
 */
package com.talmelin.pixelart.lib.dto;

import java.io.Serializable;

public class ImageHash implements Serializable {
    public String hash;
    public String name;

    public ImageHash() {
    }
}
