/*
 * Sends display commands to the terminal as RequestData posted on the default EventBus, and
 * reports QR-code display results back through the caller's listener. Each call builds a command
 * body and posts it. Replies arrive later as DisplayMultiLineResult or DisplayQRCodeResult events.
 * Only one QR listener is kept, so a second display call made before the reply sends the result to
 * the newer listener.
 */
package com.dorvovan.oaf.api;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.display.DisPlayContentList;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.display.DisplayMultiLineResult;
import com.dorvovan.oaf.api.display.DisplayQRCodeEnum;
import com.dorvovan.oaf.api.display.DisplayQRCodeResult;
import com.dorvovan.oaf.api.display.MultiLineTransBytes;
import com.dorvovan.oaf.api.display.OnDisplayQRCodeListener;
import com.dorvovan.oaf.api.display.QRCodeEntity;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class DisplayImpl implements Display
{
    private OnDisplayQRCodeListener qrCodeListener;

    public DisplayImpl()
    {
        LogUtils.debug("DisplayImpl().");

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Wraps the command and body in one RequestData; any reply comes back later as an event, not
     * from this call.
     */
    private void sendRequest(byte[] cmd, byte[] body)
    {
        RequestData request = new RequestData(cmd, body);
        EventBus.getDefault().post(request);
    }

    public void clearSceen()
    {
        LogUtils.debug("clearSceen()");
        sendRequest(PackageUtils.CMD_CLEAN_SCEEN, new byte[0]);
    }

    public void displayOnMultiLine(DisPlayContentList disPlayContentList)
    {
        LogUtils.debug("displayOnMultiLine()");
        // This overload always encodes with isUtf8 set to false.
        sendRequest(PackageUtils.CMD_SHOW_MULTI_LINE, MultiLineTransBytes.toBytes(disPlayContentList, false));
    }

    public void displayOnMultiLine(DisPlayContentList disPlayContentList, boolean isUtf8)
    {
        LogUtils.debug("displayOnMultiLine(disPlayContentList,isUtf8)");
        sendRequest(PackageUtils.CMD_SHOW_MULTI_LINE, MultiLineTransBytes.toBytes(disPlayContentList, isUtf8));
    }

    public void displayQRCodeOnTerminal(QRCodeEntity qrCodeEntity, OnDisplayQRCodeListener listener)
    {
        // Null arguments return without any callback, while empty content reports OTHER_ERROR.
        if (qrCodeEntity == null || listener == null)
        {
            return;
        }

        qrCodeListener = listener;
        LogUtils.debug("displayQRCodeOnTerminal()");

        byte[] cmd = PackageUtils.CMD_DISPLAY_QRCODE;

        if (TextUtils.isEmpty(qrCodeEntity.getContent()))
        {
            listener.onDisplayQRCodeResult(DisplayQRCodeEnum.OTHER_ERROR);
            return;
        }

        // Layout: byte 0 is the keep time, bytes 1-2 are x, bytes 3-4 are y, bytes 5-6 are the
        // content length, and the content starts at byte 7. For example, 10 content bytes give a
        // 17-byte body.
        byte[] body = new byte[1 + 2 + 2 + 2 + qrCodeEntity.getContent().getBytes().length];
        // The cast keeps only the low 8 bits of the keep time, and the position casts keep 16 bits
        // each.
        body[0] = (byte) qrCodeEntity.getKeepTime();

        byte[] xTmp = ByteUtils.short2ByteArrayHigh((short) qrCodeEntity.getX_position());
        body[1] = xTmp[0];
        body[2] = xTmp[1];

        byte[] yTmp = ByteUtils.short2ByteArrayHigh((short) qrCodeEntity.getY_position());
        body[3] = yTmp[0];
        body[4] = yTmp[1];

        // getBytes() uses the platform default charset, as the size computation above does, so the
        // array length and the copied content agree.
        byte[] qrCodeTmp = qrCodeEntity.getContent().getBytes();
        byte[] qrCodeLenTmp = ByteUtils.int2BCDByteArray(qrCodeTmp.length);
        body[5] = qrCodeLenTmp[0];
        body[6] = qrCodeLenTmp[1];

        System.arraycopy(qrCodeTmp, 0, body, 7, qrCodeTmp.length);

        sendRequest(cmd, body);
    }

    public void onEventMainThread(DisplayMultiLineResult result)
    {
        LogUtils.debug("onReceiveDisplayMultiLineResult:{}", result.isOK());
    }

    public void onEventMainThread(DisplayQRCodeResult qrResult)
    {
        LogUtils.debug("onReceiveDisplayQRCodeResult:{}", qrResult.getDisplayQRCodeResult());

        DisplayQRCodeEnum result = null;

        // Only codes 0x00 to 0x02 map to values; any other code leaves result null, and the
        // listener receives null.
        switch (qrResult.getDisplayQRCodeResult())
        {
            case (byte) 0x00:
                result = DisplayQRCodeEnum.SUCCESS;
                break;

            case (byte) 0x01:
                result = DisplayQRCodeEnum.WRONG_POSITION;
                break;

            case (byte) 0x02:
                result = DisplayQRCodeEnum.OTHER_ERROR;
                break;
        }

        if (qrCodeListener != null)
        {
            qrCodeListener.onDisplayQRCodeResult(result);
        }
    }
}
