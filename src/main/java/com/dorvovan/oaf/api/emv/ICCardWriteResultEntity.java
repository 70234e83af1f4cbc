/*
 * Parses the result of the second authorization step into a write-back success flag, the TLV bytes
 * to write back and the DF31 result script bytes. The byte constructor strips a two-byte BCD
 * length and keeps the bytes that follow as writeback data. It sets success only for DF75 values
 * 01 or 04 and converts the DF31 hex value into resultScript. Any exception while decoding clears
 * both arrays and marks failure. The copy constructor takes the other entity's array references,
 * so both entities share the same arrays.
 */
package com.dorvovan.oaf.api.emv;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.TlvUtils;

import java.util.List;

public class ICCardWriteResultEntity {


    /**
     * A null entity leaves the defaults: writeSuccess false and both arrays null.
     */
    public ICCardWriteResultEntity(ICCardWriteResultEntity entity) {
        if (entity == null) {
            return;
        }
        this.writeSuccess = entity.isWriteIcDataSuccess();
        this.writebackData = entity.getIcWritebackData();
        this.resultScript = entity.getResultScript();
    }

    /**
     * Parses the second authorization result: a BCD length followed by TLV data.
     *
     * @param source raw result bytes
     */
    public ICCardWriteResultEntity(byte[] source) {
        // source must not be null. Fewer than 2 bytes, or a length of zero, leaves all fields at
        // their defaults.
        byte[] src = source;
        if (src.length >= 2) {
            length = ByteUtils.bcdByteArray2Int(src[0], src[1]);
            if (length > 0) {
                // Clamped to the bytes present: 42 bytes with a header of 50 keep 40.
                length = Math.min(length, src.length - 2);
                resultData = new byte[length];
                System.arraycopy(src, 2, resultData, 0, length);
                LogUtils.info("PbocSecondAuthorize result: {}", ByteUtils.byteArray2HexStringWithSpace(resultData));
                try {
                    // writebackData is the same array as resultData, not a copy.
                    writebackData = resultData;
                    String writebackDataStr = ByteUtils.byteArray2HexString(resultData);
                    List<String> writebackResultList = TlvUtils.decodingTLV(writebackDataStr, "DF75");
                    String writebackResult = writebackResultList.isEmpty() ? "" : writebackResultList.get(0);
                    if (!TextUtils.isEmpty(writebackResult)) {
                        if ("01".equals(writebackResult) || "04".equals(writebackResult)) {
                            writeSuccess = true;
                        } else {
                            writeSuccess = false;
                        }
                    } else {
                        writeSuccess = false;
                    }
                    String resultScriptStr = ByteUtils.byteArray2HexString(resultData);
                    List<String> resultScriptList = TlvUtils.decodingTLV(resultScriptStr, "DF31");
                    String resultScriptData = resultScriptList.isEmpty() ? "" : resultScriptList.get(0);
                    resultScript = ByteUtils.hexString2ByteArray(resultScriptData);
                } catch (Exception e) {
                    writeSuccess = false;
                    writebackData = null;
                    resultScript = null;
                }
            }
        }
    }

    /**
     * Declared after the constructors but initialized before their bodies run, so writeSuccess
     * starts false in every case.
     */
    private boolean writeSuccess = false;
    private byte[] writebackData;
    private byte[] resultScript;
    private byte[] resultData;
    private int length;

    public boolean isWriteIcDataSuccess() {
        return writeSuccess;
    }

    public byte[] getResultScript() {
        return resultScript;
    }

    public byte[] getIcWritebackData() {
        return writebackData;
    }

}
