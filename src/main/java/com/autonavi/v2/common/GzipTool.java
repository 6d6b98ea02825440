/*
 * Zip gzips a string and returns the compressed bytes Base64-encoded. UnZip inflates raw gzip
 * bytes, so a Zip result must be Base64-decoded before UnZip can take it. Both close their streams
 * in finally blocks and ignore errors raised while closing.
 */
package com.autonavi.v2.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;

public class GzipTool {
    /***
     * @Description: the string will be zipped and then base64
     * @param: str
     *             需要压缩的字符串
     * @return: byte[]
     */
    public static byte[] Zip(final String str) {
        byte[] buf = null;
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null;
        try {
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            // getBytes uses the platform default charset, so the bytes from UnZip need that same
            // charset to become text again. A null str throws NullPointerException, which the
            // IOException catch does not take.
            gzip.write(str.getBytes());
            // finish writes the gzip trailer into bos; calling toByteArray before it would return
            // an incomplete stream.
            gzip.finish();
            gzip.close();
            buf = bos.toByteArray();
        } catch (IOException e) {
        } finally {
            try {
                gzip.close();
                bos.close();
            } catch (Exception ex) {
            }
        }
        // If an IOException was swallowed above, buf is still null when it is passed here.
        return getBase64(buf);
    }

    /***
     * @Description: the data will be unzipped
     * @param: gzipdata
     *             需要解压缩的数据
     * @return: byte[]
     * @throws: IOException
     */
    public static byte[] UnZip(final byte[] gzipdata) throws IOException {
        // A null input returns null. An empty array still reaches GZIPInputStream, whose missing
        // header fails with an IOException.
        if (gzipdata == null) return null;
        GZIPInputStream gis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] data = new byte[1024];
            int len = -1;
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    gzipdata, 0, gzipdata.length);
            gis = new GZIPInputStream(inputStream);
            // Reads in 1024-byte chunks until -1, so output of any size builds up in baos.
            while ((len = gis.read(data)) != -1) {
                baos.write(data, 0, len);
            }
        } catch (IOException e) {
            // Only the message is kept, so the original exception subtype (for example
            // ZipException on non-gzip data) and its cause are not passed on.
            throw new IOException(e.getMessage());
        } finally {
            try {
                baos.close();
                gis.close();
            } catch (Exception ex) {
            }
        }
        return baos.toByteArray();

    }

    /***
     * @Description: 将byte[]数组变成base64数组
     * @param: data
     *             需要转换的byte[]
     * @return: byte[]
     */
    private static byte[] getBase64(byte[] data) {
        return Base64.encodeBase64(data);
    }

}
