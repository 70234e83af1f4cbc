package com.dorvovan.oaf.api.pinpad;

import com.dorvovan.common.AutoIncreaseBuffer;
import com.dorvovan.common.ByteUtils;

import java.util.List;

/**
 * The byte form of the key commands. Every key, value or data block goes with its two-byte BCD
 * length in front.
 */
public class PinPadByteUtil {

    /** Key index, algorithm flag (1 DES), key. */
    public static byte[] masterKeyToBytes(MasterKeyInner key) {
        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        buffer.write(new byte[]{(byte) key.getKeyIndex(), (byte) key.getAlgorithmFlag()});
        writeVar(buffer, key.getKey());
        return buffer.toByteArray();
    }

    /** Transport key index, key index, algorithm flag, mode, encrypted key, check value. */
    public static byte[] encMasterKeyToBytes(MasterKeyInner key, byte[] checkValue) {
        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        buffer.write(new byte[]{(byte) key.getmKeyIndex(), (byte) key.getKeyIndex(), (byte) key.getAlgorithmFlag(),
                (byte) key.getMode()});
        writeVar(buffer, key.getKey());
        writeVar(buffer, checkValue);
        return buffer.toByteArray();
    }

    /** Master key index, key count, then each key's use, algorithm, key and check value. */
    public static byte[] workingKeyToBytes(int masterKeyIndex, List<WorkingKeyEntity> keys) {
        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        buffer.write(new byte[]{(byte) masterKeyIndex, (byte) keys.size()});
        for (WorkingKeyEntity key : keys) {
            buffer.write(new byte[]{(byte) key.getType().getCode(), (byte) key.getAlgorithm().getCode()});
            writeVar(buffer, key.getKey());
            writeVar(buffer, key.getCheckValue());
        }
        return buffer.toByteArray();
    }

    /** Key index, 1 to encrypt or 0 to decrypt, data. */
    public static byte[] encryptByMKeyToBytes(EncryptionEntity entity) {
        return encryptionToBytes(entity);
    }

    /** Key index, 1 to encrypt or 0 to decrypt, data. */
    public static byte[] desByWKeyToBytes(EncryptionEntity entity) {
        return encryptionToBytes(entity);
    }

    private static byte[] encryptionToBytes(EncryptionEntity entity) {
        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        buffer.write(new byte[]{(byte) entity.getKeyIndex(), (byte) (entity.isEncrypt() ? 1 : 0)});
        writeVar(buffer, entity.getData());
        return buffer.toByteArray();
    }

    private static void writeVar(AutoIncreaseBuffer buffer, byte[] data) {
        byte[] length = ByteUtils.int2BCDByteArray(data.length);
        buffer.write(new byte[]{length[0], length[1]});
        buffer.write(data);
    }
}
