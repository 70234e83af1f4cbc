/*
 * Routes each reply from the card terminal to listeners on the default EventBus. A reply arrives
 * as a DeviceResponseEvent holding the instruction bytes that were sent and the bytes that came
 * back. The first two instruction bytes pick a branch, and that branch wraps the payload in a
 * result object and posts it. A static flag set through setApiLibrary chooses between two families
 * of result types: the entity types from the api packages, or the card/device/key types. Some
 * commands post only in one mode. Card-check, battery and IC-track replies go through private
 * helpers that inspect the payload before posting.
 */
package oaf.datahub.protocol;

import static oaf.datahub.protocol.PackageUtils.*;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.libpboc.EmvResult;
import com.dorvovan.oaf.api.cardReader.CardInfoEntity;
import com.dorvovan.oaf.api.common.APIResultEntity;
import com.dorvovan.oaf.api.display.DisplayMultiLineResult;
import com.dorvovan.oaf.api.display.DisplayQRCodeResult;
import com.dorvovan.oaf.api.emv.ICCardWriteResultEntity;
import com.dorvovan.oaf.api.emv.SetTlvResultEntity;
import com.dorvovan.oaf.api.iccard.ApduResultEntity;
import com.dorvovan.oaf.api.iccard.ICCardStateEntity;
import com.dorvovan.oaf.api.iccard.IcTrackInfoEntity;
import com.dorvovan.oaf.api.iccard.PowerOnResultEntity;
import com.dorvovan.oaf.api.pinpad.AuthInfoEntity;
import com.dorvovan.oaf.api.pinpad.CalculationMacEntity;
import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;
import com.dorvovan.oaf.api.pinpad.InputAmountEntity;
import com.dorvovan.oaf.api.pinpad.InputPinEntity;
import com.dorvovan.oaf.api.pinpad.InputTextEntity;
import com.dorvovan.oaf.api.printer.PrinterResultEntity;
import com.dorvovan.oaf.api.storage.DeleteRecordEntity;
import com.dorvovan.oaf.api.storage.ResultRecordEntity;
import com.dorvovan.oaf.api.storage.WriteRecordEntity;
import com.dorvovan.oaf.api.terminal.BatteryInfoEntity;
import com.dorvovan.oaf.api.terminal.DateTimeEntity;
import com.dorvovan.oaf.api.terminal.ResultUpdateAppFirmwareEntity;
import com.dorvovan.oaf.api.terminal.ResultVarL0Entity;
import com.dorvovan.oaf.api.terminal.SetTerminalInfoEntity;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;
import com.dorvovan.oaf.api.terminal.TerminalTradeEntity;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.CheckCardError;
import com.dorvovan.oaf.card.ICCardState;
import com.dorvovan.oaf.card.IcTrackInfo;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.Result0LLVar;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.card.ResultVar;
import com.dorvovan.oaf.device.AuthInfo;
import com.dorvovan.oaf.device.BatteryInfo;
import com.dorvovan.oaf.device.BtOp;
import com.dorvovan.oaf.device.DateTime;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.EchoInfo;
import com.dorvovan.oaf.device.HWVer;
import com.dorvovan.oaf.device.ResultUpdateAppFirmware;
import com.dorvovan.oaf.device.ResultVarL0;
import com.dorvovan.oaf.device.Ryx_ResultVar;
import com.dorvovan.oaf.device.SetSNResult;
import com.dorvovan.oaf.device.ShowMultiLineResult;
import com.dorvovan.oaf.jf_card.EncryptIcDataResult;
import com.dorvovan.oaf.jf_card.ReadCardResult;
import com.dorvovan.oaf.jf_card.ReadTerminalResult;
import com.dorvovan.oaf.key.CheckKeyResult;
import com.dorvovan.oaf.key.DeviceTwentyOne;
import com.dorvovan.oaf.key.Result1LLVar;
import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;

import de.greenrobot.event.EventBus;

public class DeviceResponseHandler {

	/**
	 * Shared by every instance and read again on each event, so calling setApiLibrary changes how
	 * all later replies are routed. It defaults to false, which selects the card/device/key result
	 * types.
	 */
	private static boolean isApiLibrary = false;
	@SuppressWarnings("unused")
	public void onEventBackgroundThread(DeviceResponseEvent data) {
		byte[] instruction = data.getInstruction();
		byte[] receiveData = data.getReceiveData();
		// Both arrays are logged as spaced hex before dispatch, so every reply can be traced even
		// when no branch matches.
		LogUtils.debug("get instruction:{}",ByteUtils.byteArray2HexStringWithSpace(instruction));
		LogUtils.debug("get receiveData:{}",ByteUtils.byteArray2HexStringWithSpace(receiveData));
		LogUtils.debug("is_api_library:{}",isApiLibrary);
		if (instruction[0] == CMD_CARD_CHECK[0]
				&& instruction[1] == CMD_CARD_CHECK[1]) {
			// 磁条卡检测
			if(isApiLibrary){
				// In API mode the card-check reply goes to the CardInfoEntity helper; otherwise it
				// goes to the MagCardInfo helper. Both post CheckCardError when the payload is
				// empty.
				onCardInfoResult(receiveData);
			}
			else {
				onMagCardResult(receiveData);
			}

		} else if (instruction[0] == CMD_ICC_GET_STATE[0]
				&& instruction[1] == CMD_ICC_GET_STATE[1]) {
			// 获取IC卡状态
			if(isApiLibrary){
				// Most branches follow one pattern: the constructor of the chosen result type
				// parses the raw payload, and the object is posted as it is. Listeners subscribe
				// by class, so the class chosen here decides who receives the reply.
				ICCardStateEntity iccStateEntity = new ICCardStateEntity(receiveData);
				EventBus.getDefault().post(iccStateEntity);
			}else {
				onIcCardState(receiveData);
			}

		} else if (instruction[0] == CMD_ICC_POWER_ON[0]
				&& instruction[1] == CMD_ICC_POWER_ON[1]) {
			// IC卡上电
			if(isApiLibrary){
				PowerOnResultEntity powerOnResult = new PowerOnResultEntity(receiveData);
				EventBus.getDefault().post(powerOnResult);
			}else{
				onPowerOnResult(receiveData);
			}
		} else if (instruction[0] == CMD_ICC_SEND_APDU[0]
				&& instruction[1] == CMD_ICC_SEND_APDU[1]) {
			// IC卡发送APDU
			if(isApiLibrary){
				ApduResultEntity apduResultEntity = new ApduResultEntity(receiveData);
				EventBus.getDefault().post(apduResultEntity);
			}else{
				onApduResult(receiveData);
			}
		} else if (instruction[0] == CMD_GET_HW_VER[0]
				&& instruction[1] == CMD_GET_HW_VER[1]) {
			// 获取硬件版本号
			if(!isApiLibrary){
				onHwVer(receiveData);
			}
		} else if (instruction[0] == CMD_GET_BAT[0]
				&& instruction[1] == CMD_GET_BAT[1]) {
			// 获取电池电压
			if(isApiLibrary){
				// Battery replies need a length check, so both modes go through a helper rather
				// than a constructor.
				onBatteryInfoEntity(receiveData);
			}else{
				onBatteryInfo(receiveData);
			}
		} else if (instruction[0] == CMD_DEVICE_GET_INFO[0]
				&& instruction[1] == CMD_DEVICE_GET_INFO[1]) {
			//获取终端信息
			if(isApiLibrary){
				TerminalInfoEntity terminalInfoEntity = new TerminalInfoEntity(receiveData);
				EventBus.getDefault().post(terminalInfoEntity);
			}else {
				onDeviceInfo(receiveData);
			}

		} else if (instruction[0] == CMD_SET_SN[0]
				&& instruction[1] == CMD_SET_SN[1]) {
			//设置SN号
			if(!isApiLibrary){
				// Set-SN replies are posted only in non-API mode, and a helper reduces them to a
				// success flag.
				onSetSnResult(receiveData);
			}

		} else if (instruction[0] == CMD_ECHO[0]
				&& instruction[1] == CMD_ECHO[1]) {
			//设备回显
			onEchoInfo(receiveData);
		} else if (instruction[0] == CMD_AUTH[0]
				&& instruction[1] == CMD_AUTH[1]) {
			//鉴权内容
			if(isApiLibrary){
				AuthInfoEntity authInfoEntity = new AuthInfoEntity(receiveData);
				EventBus.getDefault().post(authInfoEntity);
			}else {
				onAuthInfo(receiveData);
			}
		} else if (instruction[0] == CMD_OP_BT[0]
				&& instruction[1] == CMD_OP_BT[1]) {
			//蓝牙开关
			if(!isApiLibrary){
				// The Bluetooth switch reply is posted only in non-API mode, and only its first
				// byte is used.
				onBtOp(receiveData);
			}
		} else if (instruction[0] == CMD_GET_DEVICE_TIME[0]
				&& instruction[1] == CMD_GET_DEVICE_TIME[1]) {
			//获取时间
			if(isApiLibrary){
				DateTimeEntity dateTime = new DateTimeEntity(receiveData);
				EventBus.getDefault().post(dateTime);
			}else {
				onDateTime(receiveData);
			}
		} else if (instruction[0] == CMD_CARD_IC_TRACK[0]
				&& instruction[1] == CMD_CARD_IC_TRACK[1]) {
			//获取iC卡磁道信息
			if(isApiLibrary){
				onIcTrackInfoEntity(receiveData);
			}else{
				onIcTrackInfo(receiveData);
			}
		} else if (instruction[0] == CMD_SHOW_MULTI_LINE[0]
				&& instruction[1] == CMD_SHOW_MULTI_LINE[1]) {
			//展示多行文本
			if(isApiLibrary){
				// The multi-line display result ignores the payload and always reports true, so
				// any reply to this command counts as success.
				DisplayMultiLineResult result = new DisplayMultiLineResult(true);
				EventBus.getDefault().post(result);
			}else {
				ShowMultiLineResult result = new ShowMultiLineResult(true);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_TERMINAL_UPDATE_APP_FIRMWARE[0]
				&& instruction[1] == CMD_TERMINAL_UPDATE_APP_FIRMWARE[1]) {
			//更新固件
			if(isApiLibrary){
				ResultUpdateAppFirmwareEntity result = new ResultUpdateAppFirmwareEntity(receiveData);
				EventBus.getDefault().post(result);
			}else {
				ResultUpdateAppFirmware result = new ResultUpdateAppFirmware(receiveData);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_DOWNLOAD_FILE[0]
				&& instruction[1] == CMD_DOWNLOAD_FILE[1]) {
			//下载文件
			if(isApiLibrary){
				ResultVarL0Entity result = new ResultVarL0Entity(receiveData);
				EventBus.getDefault().post(result);
			}else {
				ResultVarL0 result = new ResultVarL0(receiveData);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_TERMINAL_SET_PUBLIC_KEY[0]
				&& instruction[1] == CMD_TERMINAL_SET_PUBLIC_KEY[1]) {
			//写入公钥
			if(isApiLibrary){
				// One generic result type serves several key and parameter commands. It receives
				// the payload, its length and an instruction tag, and listeners tell the commands
				// apart by that tag rather than by class.
				APIResultEntity result = new APIResultEntity(receiveData, receiveData.length, APIResultEntity.InstructionEmum.SET_PUBLIC_KEY);
				EventBus.getDefault().post(result);
			}else{
				Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.SET_PUBLIC_KEY);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_TERMINAL_SET_AID[0]
				&& instruction[1] == CMD_TERMINAL_SET_AID[1]) {
			//写入AID
			if(isApiLibrary){
				APIResultEntity result = new APIResultEntity(receiveData, receiveData.length, APIResultEntity.InstructionEmum.SET_AID);
				EventBus.getDefault().post(result);
			}else {
				Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.SET_AID);
				EventBus.getDefault().post(result);
			}

		} else if (instruction[0] == CMD_DEVICE_UPDATE_MASTER_KEY[0]
				&& instruction[1] == CMD_DEVICE_UPDATE_MASTER_KEY[1]) {
			//更新主密钥
			if(isApiLibrary){
				APIResultEntity result = new APIResultEntity(receiveData, receiveData.length, APIResultEntity.InstructionEmum.UPDATE_MASTER_KEY);
				EventBus.getDefault().post(result);
			}else {
				Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.UPDATE_MASTER_KEY);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_DEVICE_UPDATE_ENC_MASTER_KEY[0]
				&& instruction[1] == CMD_DEVICE_UPDATE_ENC_MASTER_KEY[1]) {
			//下载密钥
			if(isApiLibrary){
				APIResultEntity result = new APIResultEntity(receiveData, receiveData.length, APIResultEntity.InstructionEmum.UPDATE_ENC_MASTER_KEY);
				EventBus.getDefault().post(result);
			}else {
				Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.UPDATE_ENC_MASTER_KEY);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_DEVICE_UPDATE_WORKING_KEY[0]
				&& instruction[1] == CMD_DEVICE_UPDATE_WORKING_KEY[1]) {
			//下载工作密钥
			if(isApiLibrary){
				APIResultEntity result = new APIResultEntity(receiveData, receiveData.length, APIResultEntity.InstructionEmum.UPDATE_WORKING_KEY);
				EventBus.getDefault().post(result);
			}else {
				Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.UPDATE_WORKING_KEY);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_DEVICE_CHECK_MAC[0]
				&& instruction[1] == CMD_DEVICE_CHECK_MAC[1]) {
			//mac算法校验
			Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.DEVICE_CHECK_MAC);
			EventBus.getDefault().post(result);
		} else if (instruction[0] == CMD_DEVICE_SET_PK_CERTIFICATE[0]
				&& instruction[1] == CMD_DEVICE_SET_PK_CERTIFICATE[1]) {
			//设置pk证书
			Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.SET_PK_CERTIFICATE);
			EventBus.getDefault().post(result);
		} else if (instruction[0] == CMD_DEVICE_DESBYTMSKEY[0]
				&& instruction[1] == CMD_DEVICE_DESBYTMSKEY[1]) {
			//用TMS主密钥加解密密钥
			if(isApiLibrary){
				APIResultEntity result = new APIResultEntity(receiveData, receiveData.length, APIResultEntity.InstructionEmum.DEVICE_DESBYTMSKEY);
				EventBus.getDefault().post(result);
			}else {
				Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.DEVICE_DESBYTMSKEY);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_PBOC_START_PBOC_OPTION[0]
				&& instruction[1] == CMD_PBOC_START_PBOC_OPTION[1]) {
			//开始pboc流程
			if(isApiLibrary){
				// setQpboc(false) marks this EmvResult as coming from the PBOC flow. The QPBOC
				// branch posts the same class with true, so listeners use that flag to tell the
				// two flows apart.
				EmvResult emvResult = new EmvResult(receiveData);
				emvResult.setQpboc(false);
				EventBus.getDefault().post(emvResult);
			}
			else{
				// In non-API mode the PBOC start reply is posted as a plain ResultVar, while the
				// QPBOC branch posts EmvResult in both modes.
				ResultVar result = new ResultVar(receiveData);
				EventBus.getDefault().post(result);
			}

		} else if (instruction[0] == CMD_PBOC_SECOND_AUTHORIZE[0]
				&& instruction[1] == CMD_PBOC_SECOND_AUTHORIZE[1]) {
			//开始二次授权
			if(isApiLibrary){
				// The second-authorization reply becomes a write result entity in API mode and a
				// Result0LLVar otherwise.
				ICCardWriteResultEntity iccEntity = new ICCardWriteResultEntity(receiveData);
				EventBus.getDefault().post(iccEntity);
			}else {
				Result0LLVar result = new Result0LLVar(receiveData);
				EventBus.getDefault().post(result);
			}

		} else if (instruction[0] == CMD_TERMINAL_SET_ATTRIBUTE[0]
				&& instruction[1] == CMD_TERMINAL_SET_ATTRIBUTE[1]) {
			//写入指定信息
			if(isApiLibrary){
				SetTlvResultEntity tleResultEntity = new SetTlvResultEntity(receiveData);
				EventBus.getDefault().post(tleResultEntity);
			}else {
				Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.TERMINAL_SET_ATTRIBUTE);
				EventBus.getDefault().post(result);
			}

		} else if (instruction[0] == CMD_TERMINAL_GET_ATTRIBUTE[0]
				&& instruction[1] == CMD_TERMINAL_GET_ATTRIBUTE[1]) {
			//获取指定的tlv数据元素信息
			if(isApiLibrary){
				// Both branches for the attribute read build the same APIResultEntity, so the flag
				// has no effect on this command.
				APIResultEntity result = new APIResultEntity(receiveData, receiveData.length, APIResultEntity.InstructionEmum.GET_TERMINAL_ATTRIBUTE);
				EventBus.getDefault().post(result);
			}else {
				APIResultEntity result = new APIResultEntity(receiveData, receiveData.length, APIResultEntity.InstructionEmum.GET_TERMINAL_ATTRIBUTE);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_DEVICE_CALCULATION_MAC[0]
				&& instruction[1] == CMD_DEVICE_CALCULATION_MAC[1]) {
			//计算终端mac
			if(isApiLibrary){
				// In API mode the MAC calculation reply is built and posted inline as a
				// CalculationMacEntity.
				EventBus.getDefault().post(new CalculationMacEntity(receiveData));
			}else {
				ResultCalculationMAC result = new ResultCalculationMAC(receiveData);
				EventBus.getDefault().post(result);
			}
		} else if (instruction[0] == CMD_PERIPHERAL_INPUT_PIN[0]
				&& instruction[1] == CMD_PERIPHERAL_INPUT_PIN[1]) {
			//输入密码
			if(isApiLibrary){
				InputPinEntity inputpinEntity = new InputPinEntity(receiveData);
				EventBus.getDefault().post(inputpinEntity);
			}else {
				ResultInputPIN result = new ResultInputPIN(receiveData);
				EventBus.getDefault().post(result);
			}

		} else if (instruction[0] == CMD_PERIPHERAL_INPUT_MONEY[0]
				&& instruction[1] == CMD_PERIPHERAL_INPUT_MONEY[1]) {
			//输入数值
			if(isApiLibrary){
				InputAmountEntity inputAmountEntity = new InputAmountEntity(receiveData);
				EventBus.getDefault().post(inputAmountEntity);
			}else{
				ResultInputAmount result = new ResultInputAmount(receiveData);
				EventBus.getDefault().post(result);
			}

		} else if (instruction[0] == CMD_PERIPHERAL_INPUT_TEXT[0]
				&& instruction[1] == CMD_PERIPHERAL_INPUT_TEXT[1]) {
			//输入文本
			if(isApiLibrary){
				InputTextEntity inputTextEntity = new InputTextEntity(receiveData);
				EventBus.getDefault().post(inputTextEntity);
			}else {
				// Text input posts InputTextEntity in both modes, so the flag changes nothing here
				// either.
				InputTextEntity inputTextEntity = new InputTextEntity(receiveData);
				EventBus.getDefault().post(inputTextEntity);
			}
		} else if (instruction[0] == CMD_CHECK_KEY[0]
				&& instruction[1] == CMD_CHECK_KEY[1]) {
			//检测按键
			if(!isApiLibrary){
				// Key-check replies are posted only in non-API mode.
				CheckKeyResult result = new CheckKeyResult(receiveData);
				EventBus.getDefault().post(result);
			}

		} else if (instruction[0] == CMD_PBOC_START_QPBOC_OPTION[0]
				&& instruction[1] == CMD_PBOC_START_QPBOC_OPTION[1]) {
			//开始qpboc
			EmvResult emvResult = new EmvResult(receiveData);
			emvResult.setQpboc(true);
			EventBus.getDefault().post(emvResult);

		} else if (instruction[0] == CMD_GET_SN[0]
				&& instruction[1] == CMD_GET_SN[1]) {
			//读取psam卡号
			Ryx_ResultVar result = new Ryx_ResultVar(receiveData,
                    Ryx_ResultVar.INSTRUCTION.GET_PSAMNO);
            EventBus.getDefault().post(result);

		} else if (instruction[0] == CMD_SET_MAC[0]
				&& instruction[1] == CMD_SET_MAC[1]) {
			//获取psam卡的mac值
			Ryx_ResultVar result = new Ryx_ResultVar(receiveData,
                    Ryx_ResultVar.INSTRUCTION.GETMAC);
            EventBus.getDefault().post(result);

		} else if (instruction[0] == CMD_WRITE_PIN[0]
				&& instruction[1] == CMD_WRITE_PIN[1]) {
			//psam根据4442卡解密密码
			ResultVar result = new ResultVar(receiveData);
            EventBus.getDefault().post(result);

		} else if (instruction[0] == CMD_ENCRYPT_IC_DATA[0]
				&& instruction[1] == CMD_ENCRYPT_IC_DATA[1]) {
			//psam卡加密后pboc打包数据
			EncryptIcDataResult result = new EncryptIcDataResult(receiveData);
            EventBus.getDefault().post(result);

		} else if (instruction[0] == CMD_ENCRYPT_IC_K200_DATA[0]
				&& instruction[1] == CMD_ENCRYPT_IC_K200_DATA[1]) {
			//k200 psam卡加密后pboc打包数据
			EncryptIcDataResult result = new EncryptIcDataResult(receiveData);
            EventBus.getDefault().post(result);

		} else if (instruction[0] == CMD_100P_READ_CARD[0]
				&& instruction[1] == CMD_100P_READ_CARD[1]) {
			//k200 &p100 读取卡片信息
			ReadCardResult result = new ReadCardResult(receiveData);
            EventBus.getDefault().post(result);

		} else if (instruction[0] == CMD_TERMINAL_TYPE[0]
				&& instruction[1] == CMD_TERMINAL_TYPE[1]) {
            ReadTerminalResult result = new ReadTerminalResult(receiveData);
            EventBus.getDefault().post(result);

		} else if (instruction[0] == CMD_DEVICE_DATA_ENCRYANDDECRYPT[0]
				&& instruction[1] == CMD_DEVICE_DATA_ENCRYANDDECRYPT[1]) {
            //数据加解密
			if(isApiLibrary){
				// The data encrypt/decrypt reply follows the tagged pattern: APIResultEntity in
				// API mode, Result1LLVar otherwise, each with the same tag name.
				APIResultEntity result = new APIResultEntity(receiveData, receiveData.length, APIResultEntity.InstructionEmum.DATA_ENCRY_AND_DECRYPT);
				EventBus.getDefault().post(result);
			}else {
				Result1LLVar result = new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.DATA_ENCRY_AND_DECRYPT);
				EventBus.getDefault().post(result);
			}

		} else if(instruction[0] == CMD_RECORD_GET_RECORD[0]
				&& instruction[1] == CMD_RECORD_GET_RECORD[1]){
			// 读取记录
			ResultRecordEntity result = new ResultRecordEntity(receiveData);
			EventBus.getDefault().post(result);
		} else if(instruction[0] == CMD_RECORD_WRITE_RECORD[0]
				&& instruction[1] == CMD_RECORD_WRITE_RECORD[1]){
			//写入记录
			WriteRecordEntity result = new WriteRecordEntity(receiveData);
			EventBus.getDefault().post(result);
		} else if(instruction[0] == CMD_RECORD_DELETE_RECRD[0]
				&& instruction[1] == CMD_RECORD_DELETE_RECRD[1]){
			// 删除记录
			DeleteRecordEntity result = new DeleteRecordEntity(receiveData);
			EventBus.getDefault().post(result);
		} else if(instruction[0] == CMD_PRINT_INIT[0]
				&& instruction[1] == CMD_PRINT_INIT[1]){
			//打印机初始化
			PrinterResultEntity result = new PrinterResultEntity(receiveData, receiveData.length, PrinterResultEntity.INSTRUCTION.CMD_PRINT_INIT);
			EventBus.getDefault().post(result);
		} else if(instruction[0] == CMD_PRINT_INFO[0]
				&& instruction[1] == CMD_PRINT_INFO[1]){
			//打印内容
			PrinterResultEntity result = new PrinterResultEntity(receiveData, receiveData.length, PrinterResultEntity.INSTRUCTION.CMD_PRINT_INFO);
			EventBus.getDefault().post(result);
		} else if(instruction[0] == CMD_PRINT_GET_STATE[0]
				&& instruction[1] == CMD_PRINT_GET_STATE[1]){
			//获取打印机状态
			PrinterResultEntity result = new PrinterResultEntity(receiveData, receiveData.length, PrinterResultEntity.INSTRUCTION.CMD_PRINT_GET_STATE);
			EventBus.getDefault().post(result);
		}else if(instruction[0] == CMD_PRINT_WRITE_CONTENT[0]
				&& instruction[1] == CMD_PRINT_WRITE_CONTENT[1]){
			//判断打印机是否有内容需要打印
			PrinterResultEntity result = new PrinterResultEntity(receiveData, receiveData.length, PrinterResultEntity.INSTRUCTION.CMD_PRINT_WRITE_CONTENT);
			EventBus.getDefault().post(result);
		}else if(instruction[0] == CMD_PRINT_SET_SPACE_LINE[0]
				&& instruction[1] == CMD_PRINT_SET_SPACE_LINE[1]){
			//打印机设置空白行
			PrinterResultEntity result = new PrinterResultEntity(receiveData, receiveData.length, PrinterResultEntity.INSTRUCTION.CMD_PRINT_SET_SPACE_LINE);
			EventBus.getDefault().post(result);
		}else if(instruction[0] == CMD_PRINT_SET_CONCENTRATION[0]
				&& instruction[1] == CMD_PRINT_SET_CONCENTRATION[1]){
			//打印机设置浓度
			PrinterResultEntity result = new PrinterResultEntity(receiveData, receiveData.length, PrinterResultEntity.INSTRUCTION.CMD_PRINT_SET_CONCENTRATION);
			EventBus.getDefault().post(result);
		}else if (instruction[0] == CMD_GET_TWENTYONE_INFO[0]
				&& instruction[1] == CMD_GET_TWENTYONE_INFO[1]){
			//获取终端信息
			if(isApiLibrary){
				// Here the length argument is 0 when the payload is null. The constructor still
				// receives the null array itself.
				EventBus.getDefault().post(new DeviceTwentyOneEntity(receiveData, receiveData == null ? 0 : receiveData.length));
			}else {
				EventBus.getDefault().post(new DeviceTwentyOne(receiveData, receiveData == null ? 0 : receiveData.length));
			}

		}else if (instruction[0] == CMD_SET_TERMINAL_INFO[0]
				&& instruction[1] == CMD_SET_TERMINAL_INFO[1]){
			//设置终端信息
			if(isApiLibrary){
				// Set-terminal-info, terminal-trade and QR-code replies are posted only in API
				// mode. In non-API mode they are dropped.
				EventBus.getDefault().post(new SetTerminalInfoEntity(receiveData));
			}
		}else if (instruction[0] == CMD_GET_TERMINAL_INFO[0]
				&& instruction[1] == CMD_GET_TERMINAL_INFO[1]){
			//获取终端信息
			if(isApiLibrary){
				EventBus.getDefault().post(new TerminalTradeEntity(receiveData));
			}
		}else if (instruction[0] == CMD_DISPLAY_QRCODE[0]
				&& instruction[1] == CMD_DISPLAY_QRCODE[1]){
			//显示二维码
			if(isApiLibrary){
				EventBus.getDefault().post(new DisplayQRCodeResult(receiveData));
			}
		}
	}

	private void onBtOp(byte[] receiveData) {
		// Only the first byte of the payload reaches BtOp, so an empty payload throws
		// ArrayIndexOutOfBoundsException.
		EventBus.getDefault().post(new BtOp(receiveData[0]));
	}

	private void onAuthInfo(byte[] receiveData) {
		EventBus.getDefault().post(new AuthInfo(receiveData));
	}

	private void onEchoInfo(byte[] receiveData) {
		EventBus.getDefault().post(new EchoInfo(receiveData));
	}

	private void onSetSnResult(byte[] receiveData) {
		SetSNResult result;
		// Success requires exactly one byte equal to zero. For example, {0x00} gives true, while
		// {0x00, 0x01}, {0x01} and an empty payload all give false.
		if (receiveData.length == 1 && receiveData[0] == (byte) 0x00) {
			result = new SetSNResult(true);
		} else {
			result = new SetSNResult(false);
		}
		EventBus.getDefault().post(result);
	}

	private void onDeviceInfo(byte[] receiveData) {
		DeviceInfo deviceInfo = new DeviceInfo(receiveData);
		EventBus.getDefault().post(deviceInfo);
	}

	private void onDateTime(byte[] receiveData) {
		DateTime dateTime = new DateTime(receiveData);
		EventBus.getDefault().post(dateTime);
	}

	private void onBatteryInfo(byte[] receiveData) {
		// The payload must be exactly three bytes. The first two are combined by
		// ByteUtils.byte2int into the millivolt value, and the third byte is stored as the state.
		BatteryInfo batteryInfo = new BatteryInfo();
		if (receiveData.length == 3) {
			batteryInfo.setmV(ByteUtils.byte2int(receiveData[0],
					receiveData[1]));
			batteryInfo.setState(receiveData[2]);
		} else {
			// Any other length, empty included, posts a placeholder reading of 0 mV with state 1
			// instead of failing. For example, a two-byte reply posts mV 0 and state 1.
			batteryInfo.setmV(0);
			batteryInfo.setState(1);
		}
		EventBus.getDefault().post(batteryInfo);
	}

	private void onBatteryInfoEntity(byte[] receiveData){
		// Same parsing as onBatteryInfo, but it fills BatteryInfoEntity for API-mode listeners:
		// three bytes give voltage and state, and anything else gives 0 mV with state 1.
		BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
		if (receiveData.length == 3){
			batteryInfoEntity.setmV(ByteUtils.byte2int(receiveData[0],receiveData[1]));
			batteryInfoEntity.setState(receiveData[2]);
		}else {
			batteryInfoEntity.setmV(0);
			batteryInfoEntity.setState(1);
		}
		EventBus.getDefault().post(batteryInfoEntity);
	}

	private void onHwVer(byte[] receiveData) {
		EventBus.getDefault().post(new HWVer(receiveData));
	}

	private void onApduResult(byte[] receiveData) {
		ApduResult apduResult = new ApduResult(receiveData);
        EventBus.getDefault().post(apduResult);
	}

	private void onPowerOnResult(byte[] receiveData) {
		PowerOnICCardBean powerOnICCardBean = new PowerOnICCardBean(receiveData);
        EventBus.getDefault().post(powerOnICCardBean);
	}

	private void onIcCardState(byte[] receiveData) {
		ICCardState iccState = new ICCardState(receiveData);
        EventBus.getDefault().post(iccState);
	}

	private void onMagCardResult(byte[] receiveData) {
		// The MagCardInfo is parsed from the payload before the empty check, so its constructor
		// also sees zero-length input. When the payload is empty, the helper posts CheckCardError
		// 0x31 and returns, the same code the timeout case posts.
		MagCardInfo result = new MagCardInfo(receiveData);
			if (receiveData.length == 0) {
				CheckCardError checkCardError = new CheckCardError(
						(byte) 0x31);
                EventBus.getDefault().post(checkCardError);
				return;
			}
			// The first byte selects what is posted. The codes 0x00, 0x10, 0x11 and 0x31 become
			// CheckCardError. The codes 0x01, 0x41, 0x21, 0x04 and 0x02 post card info. Any other
			// value posts nothing, so a listener waiting for a result gets no event.
			byte cardType = receiveData[0];
			switch (cardType) {
			case 0x00:
			case (byte) 0x10:
			case (byte) 0x11:
				// 刷卡中、接触式ic卡已插入
				CheckCardError checkCardError3 = new CheckCardError(
						cardType);
                EventBus.getDefault().post(checkCardError3);
				break;
			case (byte) 0x31:
				//超时
				CheckCardError checkCardError = new CheckCardError(
						cardType);
                EventBus.getDefault().post(checkCardError);
				break;
			case 0x01:
				// 磁条卡
                EventBus.getDefault().post(result);
				break;
			case 0x41:
				// 非接触式ic卡
				MagCardInfo result2 = new MagCardInfo(
						receiveData);
                EventBus.getDefault().post(result2);
				break;
			case 0x21:
				// 接触式IC卡已上电
                EventBus.getDefault().post(result);
				break;
			case 0x04:
				// FallBack磁条卡
				result.setCardType(4);
                EventBus.getDefault().post(result);
				break;
			case 0x02:
				// IC卡插入错误
				result.setCardType(2);
                EventBus.getDefault().post(result);
				break;
			default:
				break;
			}
	}

	private void onCardInfoResult(byte[] receiveData) {
		// The API-mode counterpart of onMagCardResult. Every recognized first byte posts the same
		// CardInfoEntity with its card type set to that byte, timeouts and waiting states
		// included. An empty payload still posts a CheckCardError, so API-mode listeners must
		// subscribe to CheckCardError as well to see that case.
		CardInfoEntity result = new CardInfoEntity(receiveData);
		if (receiveData.length == 0) {
			CheckCardError checkCardError = new CheckCardError((byte) 0x31);
			EventBus.getDefault().post(checkCardError);
			return;
		}
		byte cardType = receiveData[0];
		switch (cardType) {
			case 0x00:
			case (byte) 0x10:
			case (byte) 0x11:
				// 刷卡中
				result.setCardType(cardType);
				EventBus.getDefault().post(result);
				break;
			case (byte) 0x31:
				//超时
				result.setCardType(cardType);
				EventBus.getDefault().post(result);
				break;
			case 0x01:
				// 磁条卡
				result.setCardType((byte)0x01);
				EventBus.getDefault().post(result);
				break;
			case 0x41:
				// 非接触式ic卡
				result.setCardType((byte)0x41);
				EventBus.getDefault().post(result);
				break;
			case 0x21:
				// 接触式IC卡已上电
				result.setCardType((byte)0x21);
				EventBus.getDefault().post(result);
				break;
			case 0x04:
				// FallBack磁条卡
				result.setCardType((byte)0x04);
				EventBus.getDefault().post(result);
				break;
			case 0x02:
				// IC卡插入错误
				result.setCardType((byte)0x02);
				EventBus.getDefault().post(result);
				break;
			// Unknown first bytes post nothing, as in onMagCardResult.
			default:
				break;
		}
	}

	private void onIcTrackInfo(byte[] mData){
		IcTrackInfo icTrackInfo = null;
		try{
			// The payload is converted to a hex string first, because IcTrackInfo parses from
			// text. Any exception during the conversion or the parsing is turned into
			// CheckCardError 0x11, and nothing else is posted.
			String temp = ByteUtils.byteArray2HexString(mData);
			icTrackInfo = new IcTrackInfo(temp);
		}
		catch (Exception e){
            EventBus.getDefault().post(new CheckCardError((byte)0x11));
			return;
		}
		// The track info is posted only when the constructor returned normally, so each call posts
		// exactly one event: either the track data or the error.
		if(icTrackInfo != null){
            EventBus.getDefault().post(icTrackInfo);
		}
	}

	private void onIcTrackInfoEntity(byte[] mData){
		IcTrackInfoEntity icTrackInfo = null;
		try{
			String temp = ByteUtils.byteArray2HexString(mData);
			// The API-mode counterpart of onIcTrackInfo, with the same hex-string parsing.
			icTrackInfo = new IcTrackInfoEntity(temp);
		}
		catch (Exception e){
			// On failure, API-mode listeners receive a CardInfoEntity with card type 0x11 rather
			// than a CheckCardError. It is built with no payload.
			CardInfoEntity cardInfoEntity = new CardInfoEntity();
			cardInfoEntity.setCardType((byte)0x11);
			EventBus.getDefault().post(cardInfoEntity);
			return;
		}
		if(icTrackInfo != null){
			EventBus.getDefault().post(icTrackInfo);
		}
	}

	/**
	 * Static, so it switches the result types for every handler instance at once. It must be
	 * called before replies arrive, or those replies are routed under the previous mode.
	 */
	public static void setApiLibrary(boolean is_api_library){
		isApiLibrary = is_api_library;
	}
}
