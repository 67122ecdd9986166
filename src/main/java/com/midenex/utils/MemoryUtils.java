/*
 * Formats byte counts with 1024-based units and sums file sizes under a directory tree by
 * recursion.
 */
package com.midenex.utils;

import java.io.File;
import java.text.DecimalFormat;

public class MemoryUtils {

	/**
	 * Picks the largest unit not above the size, so 1536 gives "1.5 KB", 1048576 gives "1 MB", and
	 * anything under 1024 stays in bytes.
	 */
	public static String bytesToHuman (long size) {

	    long Kb = 1  * 1024;
	    long Mb = Kb * 1024;
	    long Gb = Mb * 1024;
	    long Tb = Gb * 1024;
	    long Pb = Tb * 1024;
	    long Eb = Pb * 1024;

	    if (size <  Kb)                 return floatForm(        size     ) + " byte";
	    if (size >= Kb && size < Mb)   return floatForm((double) size / Kb) + " KB";
	    if (size >= Mb && size < Gb)   return floatForm((double) size / Mb) + " MB";
	    if (size >= Gb && size < Tb)   return floatForm((double) size / Gb) + " GB";
	    if (size >= Tb && size < Pb)   return floatForm((double) size / Tb) + " TB";
	    if (size >= Pb && size < Eb)   return floatForm((double) size / Pb) + " PB";
	    if (size >= Eb)                 return floatForm((double) size / Eb) + " Eb";

	    return "???";
	}

	/**
	 * Keeps up to two decimals and drops trailing zeros, so 1.5 stays "1.5" and 2.0 becomes "2".
	 */
	public static String floatForm (double d) {
	    return new DecimalFormat("#.##").format(d);
	}

	/**
	 * Adds file lengths and recurses into every non-file entry; a null directory or one that
	 * cannot be listed contributes 0. Each file's name and length is also printed to standard
	 * output.
	 */
	public static long getFolderSize(File dir) {
	    long size = 0;
	    if(dir != null){
            if(dir.listFiles() != null){
                for (File file : dir.listFiles()) {
                    if (file.isFile()) {
                        System.out.println(file.getName() + " " + file.length());
                        size += file.length();
                    }
                    else
                        size += getFolderSize(file);
                }
            }
	    
	    
	    }
	    return size;
	}
	
	/**
	 * Walks the tree the same way as getFolderSize, which it calls for subdirectories.
	 */
	public static long getFileSize(File dir) {
	    long size = 0;
	    if(dir != null){
            if(dir.listFiles() != null){
                for (File file : dir.listFiles()) {
                    if (file.isFile()) {
                        System.out.println(file.getName() + " " + file.length());
                        size += file.length();
                    }
                    else
                        size += getFolderSize(file);
                }
            }
	    
	    
	    }
	    return size;
	}


}
