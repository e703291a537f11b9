/*
 * Small I/O helpers: closing a resource while swallowing failures, reading a whole stream into a
 * String, and reading a byte range from a RandomAccessFile at a given offset. The readers close
 * their own resources through closeQuietly, and readFully passes read errors to its caller.
 */
package com.zaltatro.shortvideo.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Arrays;

public class IoUtils {

    /** 关闭Closeable，忽略关闭时的异常 */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * InputStream type.从输入流的数据到String字符串
     *
     * @param is 输入流
     * @return 读取到的字符串，读取失败时返回null
     */
    public static String readToString(InputStream is) {
        InputStreamReader in = null;
        StringWriter writer = null;
        try {
            writer = new StringWriter();
            char[] buffer = new char[1024];
            in = new InputStreamReader(is);
            int n;
            while ((n = in.read(buffer)) != -1) {
                //将以上读取的缓存内容写入输出流对象
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        // Reached only after an IOException, which is printed and turned into null.
        return null;
    }

    /**
     * 从所给的开始位置读取指定长度的数据 读取完后游标会指向下一个位置
     *
     * @param file   文件流
     * @param offset 开始位置
     * @param len    长度
     * @return 读取到的数据
     */
    public static byte[] readFully(RandomAccessFile file, long offset, int len) throws IOException {
        // A negative len throws NegativeArraySizeException here before any seek.
        byte[] data = new byte[len];
        file.seek(offset);
        int bytesRead = 0;
        // A single read may return fewer bytes than asked, so reading repeats until len bytes
        // arrive or end of file.
        while (bytesRead < len) {
            try {
                int count = file.read(data, bytesRead, len - bytesRead);
                if (count == -1) {
                    break;
                }
                bytesRead += count;
            } catch (IOException e) {
                // 读取发生错误 抛出给调用方
                throw e;
            }
        }
        // Nothing read (offset at or past end of file, or len 0) gives null, not an empty array.
        // If len is 100 and only 60 bytes remain, a 60-byte copy is returned and the file pointer
        // ends at offset + 60.
        if (bytesRead == 0) {
            data = null;
        } else if (bytesRead < len) {
            data = java.util.Arrays.copyOf(data, bytesRead);
        }
        return data;
    }
}
