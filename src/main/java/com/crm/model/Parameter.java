/*
 * Holds a name and a value, both as text. The no-argument constructor leaves both null, to be
 * filled later through the setters.
 */
package com.crm.model;

/**
 * 请求参数（名称=值）
 */
public class Parameter {
	private String name;
	private String value;

	public Parameter() {
	}

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
