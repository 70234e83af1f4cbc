package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.List;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): what a chip card trade read.
 */
public interface EmvTransInfo {
    int getExecuteRslt();

    String getCardNo();

    String getCardSequenceNumber();

    byte[] getTrack_2_eqv_data();

    String getCardExpirationDate();

    TLVPackage setExternalInfoPackage(List<Integer> tags);
}
