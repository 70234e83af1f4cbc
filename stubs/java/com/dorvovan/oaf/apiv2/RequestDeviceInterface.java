package com.dorvovan.oaf.apiv2;

import android.graphics.Bitmap;

import com.dorvovan.oaf.device.MultiLineAttributes;
import com.dorvovan.oaf.device.PrinterData;

import java.util.List;

/**
 * Stand-in for the older XGD SDK API's device interface (com.dorvovan.oaf.apiv2, not in the tree),
 * which com.dorvovan.oaf.mpos.DeviceAPI implements.
 */
public interface RequestDeviceInterface {
    void requestDeviceInfo();

    void requestCleanScreen();

    void requestResetMPos();

    void requestPosDataAndTime();

    void onShowMultiLine(MultiLineAttributes multiLineContent);

    void onUpdatePosAppAndFirmware(String filePath);

    void onUpdateCore(String filePath, int mType);

    void onRequestBatteryState();

    void onRequestSetSn(String sn, String tid);

    void onRequestGetSn();

    void onRequestInitPrinter();

    void onRequestSetDefaultDisplay(String tid);

    void onRequestDownloadFile(int fileType, String filePath);

    void onRequestSetSpacingOfLine(int spacing);

    void onRequestSetWriteTextContent(List<PrinterData> attr, String content, int x, int y, boolean isCode, boolean isBold);

    void onRequestSetWriteBitmapContent(List<PrinterData> attr, Bitmap content, int x);

    void onRequestPrintWriteContent(byte[] content, int contentType);

    void onRequestStartPrint(List<PrinterData> attr);

    void onRequestPrintMovingPaper(int lineNumber, int positionY);

    void printSetConcentration(int mode);

    void onRequestPrintState();
}
