/*
 * Mutable pair of boxed grid coordinates, used as a cell position.
 */
package com.talmelin.pixelart.lib.ux.color.lib;

public class Pin {
    public Integer x;
    public Integer y;

    public Pin(){};

    public Pin(Integer x, Integer y){
        this.x = x;
        this.y = y;
    }
}
