/*
 * Decides whether a file is a zip archive by reading its first four bytes and comparing them with
 * two fixed signatures. Callers use the static isArchiveFile, which needs no instance; getInstance
 * lazily creates one shared object.
 */
package com.obvavo.priralia.download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ZipUtil {
    static private volatile ZipUtil mInstance;
    private static byte[] ZIP_HEADER_1 = new byte[]{0x50, 0x4B, 0x03, 0x04};
    private static byte[] ZIP_HEADER_2 = new byte[]{0x50, 0x4B, 0x05, 0x06};//如果是空zip文件

    /**
     * Every call locks on the class, so only one instance is ever created even under concurrent
     * first calls.
     */
    static public ZipUtil getInstance() {
        synchronized (ZipUtil.class) {
            if (mInstance == null) {
                mInstance = new ZipUtil();
            }
            return mInstance;
        }
    }

    /**
     * 判断是否是压缩文件
     */
    public static boolean isArchiveFile(File file) {
        if (null == file) {
            return false;
        } else if (file.isDirectory()) {
            return false;
        }
        boolean isArchive = false;
        InputStream input = null;
        //获取文件的前四个字节
        try {
            input = new FileInputStream(file);
            byte[] buffer = new byte[4];
            // An empty file returns -1 and a shorter file returns fewer bytes, so a 2-byte file
            // gets length 2 and counts as not an archive.
            int length = input.read(buffer, 0, 4);
            if (length == 4) {
                if (Arrays.equals(ZIP_HEADER_1, buffer) || Arrays.equals(ZIP_HEADER_2, buffer)) {
                    isArchive = true;
                }
            }
        } catch (IOException e) {
            // Any read or open error, including a missing file, is printed and the method returns
            // false.
            e.printStackTrace();
        } finally {
            // A failure to close is ignored because the result has already been decided.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }

        return isArchive;
    }
}
