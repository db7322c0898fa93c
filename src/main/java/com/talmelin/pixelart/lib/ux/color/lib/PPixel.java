/*
 * Holds one picture cell: its original colour, its palette number, its grey version and its
 * painted colour.
 */
package com.talmelin.pixelart.lib.ux.color.lib;

import android.graphics.Color;

import java.io.Serializable;

public class PPixel implements Serializable {
	public int num;
    public int origColor;
    /**
     * -1 marks an unpainted cell, for which getColor falls back to bwColor; as an int, -1 is also
     * Color.WHITE.
     */
    public int color = -1;
    public int bwColor;

    public PPixel() {}

    public int getColor(){
        if(this.color == -1) {
            return this.bwColor;
        } else {
            return this.color;
        }
    }

    public int getTextColor(int val){
        return val == origColor && getColor() != -1 ? Color.GREEN : Color.BLACK;
    }

    public int getNum(){
    	if(origColor == color) {
            return 0;
        } else if(origColor != color) {
            return num;
        }
        return 0;
    }

    public boolean isAlpha(){
        return bwColor == color;
    }

    public boolean testPixel(int val) {
        // True when the cell belongs to colour val but does not hold it yet.
        return origColor == val && color != val;
    }

}
