package com.dorvovan.oaf.api.display;

import com.dorvovan.common.AutoIncreaseBuffer;
import com.dorvovan.common.ByteUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The byte form of lines for the reader's screen: keep time, line count, then for each line its
 * number, mode (1 positive, 0 reversed), alignment code, the text's two-byte BCD length and the
 * text (GBK, or UTF-8 when asked).
 */
public class MultiLineTransBytes {
    public static byte[] toBytes(DisPlayContentList list, boolean isUtf8) {
        Charset charset = isUtf8 ? StandardCharsets.UTF_8 : Charset.forName("GBK");
        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        buffer.write(new byte[]{(byte) list.getKeepTime(), (byte) list.getLines().size()});
        for (DisplayContentEntity line : list.getLines()) {
            byte[] text = line.getContent().getBytes(charset);
            buffer.write(new byte[]{(byte) line.getLineNo(),
                    (byte) (line.getMode() == DisplayModeEnum.REVERSED_DISPLAY ? 0 : 1),
                    (byte) line.getDirect().getCode()});
            buffer.write(ByteUtils.int2BCDByteArray(text.length));
            buffer.write(text);
        }
        return buffer.toByteArray();
    }
}
