package com.dorvovan.oaf.api.emv;

/**
 * What a CAPK or AID command does.
 */
public enum OperateCodeEnum {CLEAN_ALL, ADD_ONE, DELETE_ONE, READ_ALL, READ_ONE}
