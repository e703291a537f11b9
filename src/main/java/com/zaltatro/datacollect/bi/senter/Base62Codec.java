/*
 * Packs a list of entities into one upload payload, and separately turns base-62 text into a
 * number. packEntities calls buildHeader and then appends each entity's bytes in list order. The
 * header is built from the protocol version, the cached client id and the app key. parseBase62
 * shares only the alphabet with the packing code.
 */
package com.zaltatro.datacollect.bi.senter;

import com.zaltatro.datacollect.DataCollectSdk;
import com.zaltatro.datacollect.ProtocolConfig;
import com.zaltatro.datacollect.base.cache.CacheManager;
import com.zaltatro.datacollect.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class Base62Codec {

    /**
     * A character's value is its position in this string: '0'-'9' are 0-9, 'A'-'Z' are 10-35 and
     * 'a'-'z' are 36-61.
     */
    private static String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static int radix = alphabet.length();

    /**
     * Returns null for a null list, and just the header for an empty list. Entities whose toBytes
     * returns null are skipped. On an IOException the bytes written so far are returned.
     */
    public static byte[] packEntities(List<CsccEntity> csccDatas) {
        if (csccDatas == null) {
            return null;
        }

        byte[] csccSendHeader = buildHeader();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        try {


            //header
            outStream.write(csccSendHeader);
            for (int n = 0; n < csccDatas.size(); n += 1) {
                byte[] tmpData = csccDatas.get(n).toBytes();
                if (tmpData != null) {
                    outStream.write(tmpData);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outStream.toByteArray();
    }

    public static long parseBase62(String str) {
        str = str.replace("^0*", "");
        long dec = 0;
        for (int i = 0; i < str.length(); i ++) {
            // Each character's index is weighted by 62 raised to its distance from the right end,
            // so "1Z" gives 1*62 + 35 = 97. The double product is narrowed back into the long by
            // the compound assignment.
            dec += alphabet.indexOf(str.charAt(i)) * Math.pow(radix, str.length() - i - 1);
        }
        return dec;
    }

    private static byte[] buildHeader() {
        // header

        short proto = 0;
        try {
            // If the version fails to parse, proto stays 0 and the header is still built.
            proto = Short.parseShort(ProtocolConfig.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int client = CacheManager.getInstance().getClientId();
        // Not guarded: the app key must parse as a short, or a NumberFormatException escapes from
        // packEntities.
        short sppbv = Short.parseShort(DataCollectSdk.appKey);
        short plat = 43;

        byte[] headerData = new byte[0];
        long tmpVal = 0L;
        int[] keyArr = new int[4];
        // The append order is the wire layout. It is short 43, byte 9, four zero ints, a zero
        // long, a zero int, a zero byte and an empty string, then version, client id and app key.
        headerData = ByteUtils.appendShort(headerData, plat);
        headerData = ByteUtils.appendByte(headerData, (byte) 9);
        headerData = ByteUtils.appendInts(headerData, keyArr);
        headerData = ByteUtils.appendLong(headerData, tmpVal);
        headerData = ByteUtils.appendInt(headerData, (int) 0);
        headerData = ByteUtils.appendByte(headerData, (byte) 0);
        headerData = ByteUtils.appendString(headerData, "");
        headerData = ByteUtils.appendShort(headerData, proto);
        headerData = ByteUtils.appendInt(headerData, client);
        headerData = ByteUtils.appendShort(headerData, sppbv);

        byte[] symKeyBtArr = new byte[0];
        byte hasAsymKey = (byte) 0;

        // A zero flag, an empty key array and a trailing zero int close the header.
        headerData = ByteUtils.appendByte(headerData, hasAsymKey);
        headerData = ByteUtils.appendBytes(headerData, symKeyBtArr);

        headerData = ByteUtils.appendInt(headerData, 0);

        return headerData;
    }

}
