package com.welvimex.mposlib.model;

/**
 * Generic holder for up to four string values. Their meaning depends on the command that fills it,
 * and unset values stay null.
 */
public class DataResponse {

	private String firstValue;
	private String secondValue;
	private String thirdValue;
	private String fourthValue;

	public DataResponse() {
	}


	/**
	 * @return 参数一
	 */
	public String getFirstValue(){
		return firstValue;
	}

	/**
	 * @param firstValue 参数一
	 */
	public void setFirstValue(String firstValue) {
		this.firstValue = firstValue;
	}

	/**
	 * @return 参数二
	 */
	public String getSecondValue() {
		return secondValue;
	}

	/**
	 * @param secondValue 参数二
	 */
	public void setSecondValue(String secondValue) {
		this.secondValue = secondValue;
	}

	/**
	 * @return 参数三
	 */
	public String getThirdValue() {
		return thirdValue;
	}

	/**
	 * @param thirdValue 参数三
	 */
	public void setThirdValue(String thirdValue) {
		this.thirdValue = thirdValue;
	}

	/**
	 * @return 参数四
	 */
	public String getFourthValue() {
		return fourthValue;
	}

	/**
	 * @param fourthValue 参数四
	 */
	public void setFourthValue(String fourthValue) {
		this.fourthValue = fourthValue;
	}
}
