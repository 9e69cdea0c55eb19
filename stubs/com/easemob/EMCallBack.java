// Stand-in for the chat service SDK (com.easemob): the callback of the calls that report back (login, logout, send).
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
