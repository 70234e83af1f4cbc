package com.cylalix.e.errors;

/**错误码描述
*/
public interface ErrorCodes {
	
	
	/*获取加密PIN块*/
	String errorGetEncPinBlock  = "ERROR_GETENCPINBLOCK";
	/*确认交易*/
	String errorConfirmTransaction		= "ERROR_CONFIRMTRANSACTION";
	//-------start------设备打印服务扩展错误码--------------
	/* 打印交易单据*/
	String errorPrintSalesSlip="ERROR_PRINTSALESSLIP";
	/*获取未打印数量*/
	String errorGetAmountOfUnprinted="ERROR_GET_AMOUNT_OF_UNPRINTED";
	/*重打印交易单据*/
	String errorReprintSalesSlip="ERROR_REPRINTSALESSLIP";
	/*打印特定样式交易单据*/
	String errorPrintCharacterizedSalesSlip="ERROR_PRINT_CHARACTERIZEDSALESSLIP";
	/*获取打印机参数*/
	String errorGetPrinterParams="ERROR_GET_PRINTERPARAMS";
	/*设置打印机参数*/
	String errorSetPrinterParams="ERROR_SET_PRINTERPARAMS";
	/*重置打印机参数*/
	String errorResetPrinterParams="ERROR_RESET_PRINTERPARAMS";
	
	//-------end------设备打印服务扩展错误码--------------
	
	/*升级设备*/
	String errorUpgradeDevice="ERROR_UPGRADE_DEVICE";
	
	/*查询KSN*/
	String errorQueryDeviceKsn = "ERROR_QUERYDEVICEKSN";
	/*获取KSN*/
	String errorGetKsn = "ERROR_GETKSN";
	/* 查询设备子版本*/
	String errorQueryDeviceSubVersion = "ERROR_QUERYDEVICESUBVERSION";
	
	/*获取SN*/
	String errorGetSn = "ERROR_GETSN";
	/*获取CSN*/
	String errorGetCsn = "ERROR_GETCSN";
	
	/*查询当前批次号*/
	String errorQueryBatchFlowNum = "ERROR_QUERYBATCHFLOWNUM";
	/*查询设备电量*/
	String errorQueryPower = "ERROR_QUERYPOWER";
	/*设置设备名称*/
	String errorSetDeviceName = "ERROR_SETDEVICENAME";
	/*设置设备MAC*/
	String errorSetDeviceMac = "ERROR_SETDEVICEMAC";
	
	/*查询MKEY状态*/
	String errorQueryMkeyStatus = "ERROR_QUERYMKEYSTATUS";
	/*查询工作密钥状态*/
	String errorQueryWorkKeyStatus = "ERROR_QUERYWORKKEYSTATUS";
	/*查询用户定义信息*/
	String errorQueryUserDefinedInfo = "ERROR_QUERYUSERDEFINEDINFO";
	/*查询子应用参数*/
	String errorQuerySubAppParams = "ERROR_QUERYSUBAPPPARAMS";
	/*查询设备PN*/
	String errorQueryDevicePn= "ERROR_QUERYDEVICEPN";
	/*查询设备版本*/
	String errorQueryDeviceVersion= "ERROR_QUERYDEVICEVERSION";
	/*查询硬件版本*/
	String errorQueryHardwareVersion= "ERROR_QUERYHARDWAREVERSION";
	
	/*获取商户号*/
	String errorGetMerterNum= "ERROR_GETMERTERNUM";
	/*更新AID*/
	String errorUpdateAid = "ERROR_UPDATEAID";
	/*更新RID*/
	String errorUpdateRid = "ERROR_UPDATERID";
	/*更新商户号*/
	String errorUpdateMerterNum= "ERROR_UPDATEMERTERNUM";
	/*更新批次号*/
	String errorUpdateBatchFlowNum = "ERROR_UPDATEBATCHFLOWNUM";
	/*更新用户定义信息*/
	String errorUpdateUserDefinedInfo = "ERROR_UPDATEUSERDEFINEDINFO";
	/*更新子应用参数*/
	String errorUpdateSubAppParams = "ERROR_UPDATESUBAPPPARAMS";
	/*更新主密钥*/
	String errorUpdateMainKey = "ERROR_UPDATEMAINKEY";
	/*更新传输密钥*/
	String errorUpdateTransKey = "ERROR_UPDATETRANSKEY";
	/*更新工作密钥*/
	String errorUpdateWorkKey = "ERROR_UPDATEWORKKEY";
	/*计算MAC*/
	String errorCalculateMac = "ERROR_CALCULATEMAC";
	
	/*交易响应*/
	String errorTradeResponse= "ERROR_TRADERESPONSE";
	/*刷卡错误*/
	String errorSwipeCard="ERROR_SWIPECARD";
	
}
