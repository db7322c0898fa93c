/*
 * Reads every entry of a zip asset into memory once and serves entries by name as byte arrays.
 * init reads the archive and replaces the shared instance, while getInst returns it and is null
 * until init has run. readFile only consults the in-memory map and throws FileNotFoundException
 * for a name the archive did not contain.
 */
package com.talmelin.pixelart.lib.fs;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FcSingle {
    private static FcSingle inst;
    private HashMap<String, byte[]> files = new HashMap<>();

    private FcSingle(String assetName, Context context) {
        try {
            ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName));
            ZipEntry entry;
            byte[] buff = new byte[4096];
            while ((entry = zip.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int n;
                // read returns -1 at the end of the current entry, which ends this copy;
                // getNextEntry then moves on to the next entry.
                while ((n = zip.read(buff)) > 0) {
                    out.write(buff, 0, n);
                }
                // A later entry with the same name replaces the earlier bytes.
                files.put(entry.getName(), out.toByteArray());
            }
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static FcSingle init(String assetName, Context context) {
        inst = new FcSingle(assetName, context);
        return inst;
    }

    public static FcSingle getInst() {
        return inst;
    }

    public byte[] readFile(String name) throws IOException {
        byte[] data = files.get(name);
        if (data == null) throw new FileNotFoundException(name);
        return data;
    }
}
