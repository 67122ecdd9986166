/*
 * Implements Volley's image cache on disk, storing one file per key in the app's cache directory
 * and naming each file by the MD5 hash of its key. putBitmap writes the bitmap there as a PNG, and
 * getBitmap decodes the same file back, returning null when no file exists for the key.
 */
package com.meltelin.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.midenex.utils.MD5;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapLruCache implements ImageLoader.ImageCache {
    private String cacheDir;

    public BitmapLruCache(Context context) {
        this.cacheDir = context.getCacheDir().getAbsolutePath();
    }


    /**
     * Size of the pixel data in bytes, for example 400 bytes per row times 300 rows gives 120000.
     */
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String key) {
        String name = MD5.getMd5Hash(key);
        final File file = new File(cacheDir, name);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // decodeStream returns null when the file's contents cannot be decoded as an image.
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            // A missing file is treated as a cache miss, and the method falls through to return
            // null.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    public void putBitmap(String key, Bitmap b) {
        String name = MD5.getMd5Hash(key);
        File file = new File(cacheDir, name);
        file.delete();
        BufferedOutputStream bos = null;
        try {
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG,100, bos);
        } catch (IOException e) {
            e.printStackTrace();
        }finally
        {
            if(bos!=null)
            {
                try {
                    // Closing the stream also flushes any bytes still held in the buffer to the
                    // file.
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
