package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.ErrorCode;
import com.mf.mpos.card.ProtocolConstants.ResponseCode;
import com.mf.mpos.card.ProtocolConstants.UpdateStage;

public class UpgradeResponse extends ResultBase {

	public UpdateStage progress;
	public ResponseCode stage;
	public boolean verified;
	public byte[] payload;

	/**
	 * Success needs no comms error, SUCC stage, END progress and a passed check, all four.
	 */
	public boolean isUpgradeOk() {
		return resultCode == ErrorCode.NOERROR
				&& stage == ResponseCode.SUCC
				&& progress == UpdateStage.END
				&& verified;
	}

	public String describeResult() {
		if (resultCode != ErrorCode.NOERROR) {
			return "通讯失败:" + resultCode.getMessage();
		}
		if (stage == ResponseCode.SUCC) {
			if (progress == UpdateStage.END) {
				if (verified) {
					return "升级成功";
				} else {
					return "校验错误";
				}
			}
		}
		// Reached for any non-SUCC stage, or SUCC before END; stage and progress must then be
		// non-null.
		return stage.getDescription() + " " + progress.getDescription();
	}
}
