/*
 * An immutable account name and password, passed to the requests that need service credentials.
 */
package com.autonavi.v2.protocol.model;

/**
 * 交通信息服务账号（账号和密码）
 */
public class Account {
	private String mAccount;

	private String mPassword;

	public Account(String account, String password) {
		mAccount = account;
		mPassword = password;
	}

	public String getAccount() {
		return mAccount;
	}

	public String getPassword() {
		return mPassword;
	}
}
