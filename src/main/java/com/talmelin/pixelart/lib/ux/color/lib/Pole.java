/*
 * Turns a bitmap into a paint-by-number grid and tracks painting progress. The constructor counts
 * the non-white colours, numbers them by frequency and builds one PPixel per pixel, row-major at x
 * + width * y. The preview Bitmap mirrors the painted state, and calcPreview or calcRestore must
 * run before setPixel writes to it. getPixel and testPixel report which cells are unpainted and
 * which colours are finished.
 */
package com.talmelin.pixelart.lib.ux.color.lib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pole implements Serializable {
    
	public PPixel pixels[];
	public int width;
	public int height;

    // A Bitmap is not Serializable; the preview is rebuilt by calcPreview or calcRestore.
    public transient Bitmap preview;

	public ArrayList<Integer> colors;
    /**
     * Maps each palette colour to its 1-based number; calcImage reads it.
     */
    private HashMap<Integer, Integer> colorsA;

    public Pole(Bitmap bitmap){
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        colors = new ArrayList<Integer>();
        loadBitmap(bitmap);
    }

    private void loadBitmap(Bitmap bitmap){
        pixels = new PPixel[width * height];
        int pixelColors[] = new int[width * height];

        bitmap.getPixels(pixelColors, 0, width, 0, 0, width, height);

        calcColor(pixelColors);
        calcImage(pixelColors);
    }

    private void calcColor(int[] pixelColors) {
        HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int i = 0; i < pixelColors.length; i++) {
            if(pixelColors[i] != Color.WHITE){
                if(counts.get(pixelColors[i]) == null){
                    counts.put(pixelColors[i], 1);
                } else {
                    counts.put(pixelColors[i], counts.get(pixelColors[i]) + 1);
                }
            }
        }

        List<Map.Entry<Integer, Integer>> entryList =
                new ArrayList<Map.Entry<Integer, Integer>>(counts.entrySet());
        // Sorts by count, highest first: with counts blue 9 and red 5, blue gets number 1 and red
        // gets 2, and colors lists them in that order. Ties keep HashMap order, since the sort is
        // stable.
        Collections.sort(entryList, new Comparator<Map.Entry<Integer, Integer>>() {
            public int compare(Map.Entry<Integer, Integer> e1, Map.Entry<Integer, Integer> e2) {
                return e2.getValue() - e1.getValue();
            }
        });

        colorsA = new HashMap<Integer, Integer>();

        for(int i = 0; i < entryList.size(); i++){
            colorsA.put(entryList.get(i).getKey(), i + 1);
            colors.add(entryList.get(i).getKey());
        }
    }

    private void calcImage(int[] pixelColors) {
        for (int i = 0; i < pixelColors.length; i++) {
            pixels[i] = new PPixel();
            pixels[i].origColor = pixelColors[i];
            if(pixelColors[i] == Color.WHITE){
                pixels[i].num = 0;
            } else {
                // Every non-white pixel has an entry, because calcColor counted each one.
                pixels[i].num = colorsA.get(pixelColors[i]);
            }
            // Integer luma with weights that sum to 256: pure red gives 255*77 >> 8 = 76, and
            // white gives 255.
            int bwc = ((pixelColors[i]>>16 & 0xFF) * 77
                    + (pixelColors[i]>>8 & 0xFF) * 150
                    + (pixelColors[i]   & 0xFF) *  29) >>> 8;
            // Pure black would give 0; it is lifted to 10, so its grey is rgb(10,10,10).
            if(bwc == 0) bwc = 10;
            pixels[i].bwColor = Color.rgb(bwc, bwc, bwc);
        }
    }

    public void calcPreview(){
        preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int pixelColors[] = new int[width * height];
        for(int i=0; i < pixels.length; i++){
            pixelColors[i] = pixels[i].color == -1 ? pixels[i].bwColor : pixels[i].color;
        }
        preview.setPixels(pixelColors, 0, width, 0, 0, width, height);;
    }

    public void calcRestore(Bitmap bitmap){
        preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int pixelColors[] = new int[width * height];
        // The bitmap must be at least width by height, or getPixels throws.
        bitmap.getPixels(pixelColors, 0, width, 0, 0, width, height);
        preview.setPixels(pixelColors, 0, width, 0, 0, width, this.height);
        // Every cell's color is overwritten, including white cells.
        for(int i=0; i < pixelColors.length; i++){
            pixels[i].color = pixelColors[i];
        }
    }

    public void setPixel(int x, int y, int color){

        if(x >= width || y >= height || x < 0 || y < 0)
            return;

        int pos = width * y + x;

        // Cells that are white in the original image are never painted.
        if(pixels[pos].origColor == Color.WHITE) {
            return;
        }

        // Locks finished colours: a cell that already holds its original colour is left as is when
        // testPixel finds no unpainted cell of that colour.
        if(pixels[pos].color == pixels[pos].origColor && testPixel(pixels[pos].color)){
            return;
        }

        // A colour of -1 resets the cell to its grey version.
        if(color == -1) {
            pixels[pos].color = pixels[pos].bwColor;
        }  else {
            pixels[pos].color = color;
        }

        preview.setPixel(x, y, pixels[pos].color);
    }
	
	public int getPixel(int x, int y) {
        if(x >= width || y >= height || x < 0 || y < 0)
            return Color.WHITE;

		PPixel ppx = pixels[x + (y * width)];
		// getNum is 0 for white cells and for cells already painted correctly, so both read as
		// white.
		if(ppx.getNum() == 0) {
            return Color.WHITE;
        } else {
            return ppx.origColor;
        }
	}

    public boolean testPixel(int val) {
        if(val == Color.WHITE) {
            return false;
        }

        // Scans the whole grid on each call, so each setPixel costs O(width * height).
        for (PPixel ppx:pixels) {
            if(ppx.testPixel(val)){
                return false;
            }
        }
        return true;
    }

}
