/*
 * Bean for one investment record. The amount and the date are both stored as text, so any sum or
 * date ordering needs parsing by the caller.
 */
package com.crm.model;

/**
 * 投资记录
 */
public class InverstrecordDto {

	private String createUserName;// 投资人
	/**
	 * The amount's format, such as separators or decimals, is whatever string the setter was
	 * given.
	 */
	private String investAmountMoney;// 投资金额
	private String investDate;// 投资日期

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getInvestAmountMoney() {
		return investAmountMoney;
	}

	public void setInvestAmountMoney(String investAmountMoney) {
		this.investAmountMoney = investAmountMoney;
	}

	public String getInvestDate() {
		return investDate;
	}

	public void setInvestDate(String investDate) {
		this.investDate = investDate;
	}

}
