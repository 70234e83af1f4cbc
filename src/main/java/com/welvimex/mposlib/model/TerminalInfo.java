/*
 * Plain holder for terminal identity fields: serial number, PN code, product id, app version,
 * company id, chip code, terminal number and extra info. All are strings, set and read through
 * accessors with no validation or conversion.
 */
package com.welvimex.mposlib.model;

public class TerminalInfo {
	/**
	 * SN号码
	 */
	private String snCode = null;
	/**
	 * Stays null until set, like most fields here; only chipCode and terminalNum start non-null.
	 */
	private String pnCode = null;
	/**
	 * 产品ID
	 */
	private String productId = null;
	/**
	 * 应用程序版本号
	 */
	private String appVersion = null;
	private String companyId = null;
	/**
	 * chipCode starts as sixteen '0' characters and terminalNum as an empty string. Their getters
	 * return null only after a setter has stored null.
	 */
	private String chipCode = "0000000000000000";
	/**
	 * 终端号
	 */
	private String terminalNum = "";
	/**
	 * 额外信息
	 */
	private String extraInfo = null;

	public TerminalInfo() {
	}

	/**
	 * 获取额外信息
	 * @return
	 */
	public String getExtraInfo(){
		return this.extraInfo;
	}

	/**
	 * 设置额外信息
	 * @param extraInfo
	 */
	public void setExtraInfo(String extraInfo){this.extraInfo=extraInfo;}

	/**
	 * 获取应用程序版本号
	 *
	 * @return
	 */
	public String getAppVersion() {
		return this.appVersion;
	}

	public String getChipCode() {
		return this.chipCode;
	}

	public String getCompanyId() {
		return this.companyId;
	}

	public String getPnCode() {
		return this.pnCode;
	}

	/**
	 * 获取产品ID
	 *
	 * @return
	 */
	public String getProductId() {
		return this.productId;
	}

	/**
	 * 获取SN号码
	 *
	 * @return
	 */
	public String getSnCode() {
		return this.snCode;
	}

	/**
	 * 获取终端号
	 *
	 * @return
	 */
	public String getTerminalNum() {
		return this.terminalNum;
	}

	/**
	 * 设置应用程序版本号
	 *
	 * @param value
	 */
	public void setAppVersion(String value) {
		this.appVersion = value;
	}

	public void setChipCode(String value) {
		this.chipCode = value;
	}

	public void setCompanyId(String value) {
		this.companyId = value;
	}

	public void setPnCode(String value) {
		this.pnCode = value;
	}

	/**
	 * 设置产品ID
	 *
	 * @param value
	 */
	public void setProductId(String value) {
		this.productId = value;
	}

	/**
	 * 设置SN号码
	 *
	 * @param value
	 */
	public void setSnCode(String value) {
		this.snCode = value;
	}

	/**
	 * 设置终端号
	 *
	 * @param value
	 */
	public void setTerminalNum(String value) {
		this.terminalNum = value;
	}

	/**
	 * extraInfo is not included in the output. Labels carry a str prefix (strSNCode and so on),
	 * and unset fields appear as null inside the quotes.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TerminalInfo{").append("strSNCode='")
				.append(this.snCode).append('\'').append(", strPNCode='")
				.append(this.pnCode).append('\'').append(", strProductId='")
				.append(this.productId).append('\'').append(", strAppVersion='")
				.append(this.appVersion).append('\'').append(", strCompanyId='")
				.append(this.companyId).append('\'').append(", strChipCode='")
				.append(this.chipCode).append('\'').append(", strTerminalNum='")
				.append(this.terminalNum).append('\'').append('}');
		return builder.toString();
	}
}
