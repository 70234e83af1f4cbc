package com.torrofen.devicelibrary.model;

public enum  DeviceModel {
    /**
     * ordinal() follows declaration order; append new models at the end.
     */
    NewLand_ME30, NewLand_ME32, LANDI_M35, YF_MPOS, HZR_N58, XGD_K205, MF_MP63
}
