/*
 * Compresses strings and byte arrays with java.util.zip and restores them. The string methods turn
 * text into bytes with the platform default charset, deflate those bytes and pass the result to
 * CryptUtil.encryptBASE64. Decompress reverses this with CryptUtil.decryptBASE64, inflate and the
 * default charset again, so both ends need the same default charset and the same format flag. The
 * one-argument overloads take the flag from the static isGZIP field. Each call builds its own
 * Deflater or Inflater and output buffer, so calls share only the two static settings.
 */
package com.welbera.cbif.util.zip;

import com.welbera.cbif.util.StringUtil;
import com.welbera.cbif.util.encode.CryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipDataUtil {

    /**
     * Size of the scratch array that each deflate or inflate pass writes into; longer output is
     * still gathered in full, just over more passes.
     */
    private static int BufferSize = 1024;
    /**
     * Format flag for the one-argument overloads: true selects raw deflate data with no zlib
     * header or checksum, false the zlib-wrapped form.
     */
    private static boolean isGZIP = false;

    /**
     * 压缩数据； 根据 isGZIP的值进行压缩数据 isGZIP
     * 默认值false，使用deflate压缩算法
     */
    public static String compress(String data) throws Exception {
        return compress(data, isGZIP);
    }

    /**
     * 压缩数据
     */
    public static String compress(String data, boolean isGZIPCompress)
            throws Exception {
        // When StringUtil.isNullorEmpty accepts the text, an empty string comes back rather than
        // an encoded empty stream; decompress maps empty input back to empty text the same way.
        if (StringUtil.isNullorEmpty(data))
            return "";
        byte[] compressData = compressData(data.getBytes(), isGZIPCompress);
        return CryptUtil.encryptBASE64(compressData);
    }

    /**
     * 压缩数据； 根据 isGZIP的值进行压缩数据 isGZIP
     * 默认值false，使用deflate压缩算法
     */
    public static byte[] compressData(byte[] data) {
        return compressData(data, isGZIP);
    }

    /**
     * 压缩二进制数据
     */
    public static byte[] compressData(byte[] data, boolean isGZIPCompress) {
        // Null in gives null out, while an empty array still yields a small complete deflate
        // stream.
        if (data == null)
            return data;

        ByteArrayOutputStream baops = new ByteArrayOutputStream();

        Deflater deflater = null;
        if (isGZIPCompress) {
            deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        }
        else {
            deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
        }
        compressData(data, baops, deflater);
        // end() releases the native zlib memory the Deflater holds; the deflater is not used after
        // this.
        deflater.end();

        byte[] compressData = baops.toByteArray();

        try {
            baops.close();
        }
        catch (IOException e) {
        }

        return compressData;
    }

    // 压缩二进制数据
    private static void compressData(byte[] data, ByteArrayOutputStream baops,
            Deflater deflater) {
        byte[] tmpData = new byte[BufferSize];
        deflater.reset();
        deflater.setInput(data);
        // finish() marks the input as complete; without it finished() never turns true and the
        // loop below would not end.
        deflater.finish();
        int size = 0;
        while (!deflater.finished()) {
            // A pass may fill fewer than BufferSize bytes, so only size bytes are copied out.
            size = deflater.deflate(tmpData);
            baops.write(tmpData, 0, size);
        }
    }

    /**
     * 解压数据； 根据 isGZIP的值进行解压数据 isGZIP
     * 默认值false，使用deflate压缩算法
     */
    public static String decompress(String data) throws Exception {
        return decompress(data, isGZIP);
    }

    /**
     * 解压数据
     */
    public static String decompress(String data, boolean isGZIPCompress)
            throws Exception {
        if (StringUtil.isNullorEmpty(data))
            return "";
        byte[] dataByte = CryptUtil.decryptBASE64(data);
        dataByte = decompressData(dataByte, isGZIPCompress);
        return new String(dataByte);
    }

    /**
     * 解压数据； 根据 isGZIP的值进行解压数据 isGZIP
     * 默认值false，使用deflate压缩算法
     */
    public static byte[] decompressData(byte[] data)
            throws Exception {
        return decompressData(data, isGZIP);
    }

    /**
     * 解压二进制数据
     */
    public static byte[] decompressData(byte[] data, boolean isGZIPCompress)
            throws Exception {

        if (data == null)
            return data;

        ByteArrayOutputStream baops = new ByteArrayOutputStream();

        Inflater inflater = null;
        if (isGZIPCompress) {
            // nowrap must match the flag used when compressing, or inflating the first bytes fails
            // on the header.
            inflater = new Inflater(true);
        }
        else {
            inflater = new Inflater();
        }
        try {
            decompressData(data, baops, inflater);
            data = baops.toByteArray();
        }
        catch (Exception exc) {
            throw exc;
        }
        finally {
            inflater.end();
            try {
                baops.close();
            }
            catch (Exception exc) {
            }
        }
        return data;
    }

    // 解压数据
    private static void decompressData(byte[] data, ByteArrayOutputStream baops,
            Inflater inflater) throws Exception {
        byte[] tmpData = new byte[BufferSize];
        int size = 0;
        inflater.reset();
        inflater.setInput(data);
        // Runs until the end of the deflate stream is reached; each pass writes at most BufferSize
        // bytes. Input that ends before that (truncated or empty) is refused.
        while (!inflater.finished()) {
            size = inflater.inflate(tmpData);
            // A stream that asks for a preset dictionary also stops here, since no dictionary is
            // ever set.
            if (size == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                throw new java.util.zip.DataFormatException("压缩数据不完整");
            baops.write(tmpData, 0, size);
        }
        inflater.end();

    }

}
