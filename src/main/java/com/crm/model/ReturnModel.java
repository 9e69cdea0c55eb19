/*
 * Pairs a status code with the response body text. returnStatus defaults to 0, the success code,
 * until it is set, so a new instance reads as successful.
 */
package com.crm.model;

/**
 * HTTP请求的返回模型
 */
public class ReturnModel {
	/**
	 * 返回状态：0 成功，1 无数据，2 数据异常，3 无网络，4 连接服务器失败，6 连接超时
	 */
	private int returnStatus;
	/**
	 * 返回的JSON文本
	 */
	private String json;

	public int getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(int returnStatus) {
		this.returnStatus = returnStatus;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
