package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.ErrorCode;
import com.mf.mpos.card.ProtocolConstants.ResponseCode;
import com.mf.mpos.card.ProtocolConstants.UpdateStage;

public class UpgradeResponse extends ResultBase {

	public UpdateStage progress;
	public ResponseCode responseCode;
	public boolean verified;
	public byte[] payload;

	/**
	 * Success needs no comms error, SUCC response code, END progress and a passed check, all four.
	 */
	public boolean isUpgradeOk() {
		return resultCode == ErrorCode.NOERROR
				&& responseCode == ResponseCode.SUCC
				&& progress == UpdateStage.END
				&& verified;
	}

	public String describeResult() {
		if (resultCode != ErrorCode.NOERROR) {
			return "通讯失败:" + resultCode.getMessage();
		}
		if (responseCode == ResponseCode.SUCC) {
			if (progress == UpdateStage.END) {
				if (verified) {
					return "升级成功";
				} else {
					return "校验错误";
				}
			}
		}
		// Reached for any non-SUCC response code, or SUCC before END; both must then be
		// non-null.
		return responseCode.getDescription() + " " + progress.getDescription();
	}
}
