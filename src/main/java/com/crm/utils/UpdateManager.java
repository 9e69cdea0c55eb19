/*
 * checkUpdate fetches the version file on a worker thread, parses it into versionCode, versionName
 * and url, compares against the installed version and posts the outcome to handler. The handler
 * shows toasts or the notice dialog on its own thread, and choosing to update runs downloadApk.
 * downloadApk shows a progress dialog and streams the package to a file on a second worker thread,
 * then posts the finish or error message. The Handler binds to the looper of the thread that
 * creates this object, so UpdateManager must be built on the main thread for the dialogs and
 * toasts to work.
 */
package com.crm.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.Toast;

import com.crm.constants.URLConst;
import com.torsadex.crm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 版本更新：读取服务器上的版本文件，有新版本时提示并下载安装包。
 * 版本文件 URLConst.HTTP_URL_SOFT_UPDATE 的格式：
 * <pre>
 * &lt;update&gt;
 *     &lt;version&gt;2&lt;/version&gt;   版本号，与 versionCode 比较
 *     &lt;name&gt;4.1&lt;/name&gt;        版本名称
 *     &lt;url&gt;/ymcrmapi/json/project-data/downNewVersion!downloadAPK&lt;/url&gt;   安装包在服务器上的路径
 * &lt;/update&gt;
 * </pre>
 */
public class UpdateManager {

	/**
	 * what codes of the messages the worker threads send to handler.
	 */
	private static final int NO_UPDATE = 1;
	private static final int HAS_UPDATE = 2;
	private static final int DOWNLOAD_FINISH = 3;
	private static final int ERROR = 4;

	/**
	 * Dialogs are built with this context, so it has to be an activity.
	 */
	private Context context;
	/** 0 手动检查，没有新版本时也提示 */
	private int type;

	private int versionCode;
	private String versionName;
	private String url;

	private ProgressDialog progressDialog;

	public UpdateManager(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_UPDATE:
				if (type == 0) {
					Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			case HAS_UPDATE:
				showNoticeDialog();
				break;
			case DOWNLOAD_FINISH:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// msg.obj holds the absolute path of the saved file.
				Toast.makeText(context, "新版本已下载到" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case ERROR:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// arg1 carries a string resource id, which makeText resolves.
				Toast.makeText(context, msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		new Thread(new Runnable() {
			public void run() {
				String result = HttpService.httpGet(context, URLConst.HTTP_URL_SOFT_UPDATE, "");
				// httpGet reports failures through its returned text; 0 means the text is the
				// version file itself.
				int status = getHttpStatus(result);
				if (status != 0) {
					handler.obtainMessage(ERROR, status, 0).sendToTarget();
					return;
				}
				try {
					parseVersion(result);
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure, including a version that is not a number, is shown as the
					// generic exception message.
					handler.obtainMessage(ERROR, R.string.HttpRequestStatus_STATUS_EXCEPTION, 0).sendToTarget();
					return;
				}
				// Only a strictly greater server version counts; with no version tag, versionCode
				// stays 0 and never triggers an update.
				if (versionCode > getVersionCode()) {
					handler.obtainMessage(HAS_UPDATE).sendToTarget();
				} else {
					handler.obtainMessage(NO_UPDATE).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 解析版本文件
	 */
	private void parseVersion(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int eventType = parser.getEventType();
		// Every start tag in the document is examined, so tag order doesn't matter and a repeated
		// tag overwrites the earlier value.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("version".equals(name)) {
					// nextText leaves the parser on the end tag, so the next() below continues
					// after this element.
					versionCode = Integer.parseInt(parser.nextText().trim());
				} else if ("name".equals(name)) {
					versionName = parser.nextText().trim();
				} else if ("url".equals(name)) {
					url = parser.nextText().trim();
				}
			}
			eventType = parser.next();
		}
	}

	/**
	 * 当前安装的版本号
	 */
	private int getVersionCode() {
		int code = 0;
		try {
			// On failure, code stays 0, so any positive server version looks newer.
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * HttpService 以 "3" "4" "6" 代替内容返回错误，非200时返回 ""
	 */
	private int getHttpStatus(String result) {
		// For example "3" maps to native_conn_error; any other text gives 0.
		if (result.equals(String.valueOf(3))) {
			return R.string.native_conn_error;
		} else if (result.equals(String.valueOf(4)) || result.equals("")) {
			return R.string.server_conn_error;
		} else if (result.equals(String.valueOf(6))) {
			return R.string.connect_timeout;
		}
		return 0;
	}

	/**
	 * 提示有新版本
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		builder.setMessage("发现新版本" + versionName + "，是否下载更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 下载安装包到下载目录
	 */
	private void downloadApk() {
		// 没有SD卡或空间不足时 getDownloadDir 已提示并返回 ""
		String downloadDir = LocalPath.getDownloadDir(context);
		// An empty result ends the download before any dialog is shown.
		if (downloadDir.equals("")) {
			return;
		}
		// The file name comes from versionName, so "4.1" gives crm_4.1.apk; a file already there
		// with that name is overwritten.
		final File apkFile = new File(downloadDir, "crm_" + versionName + ".apk");
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在下载...");
		// The dialog cannot be cancelled while the thread writes; only the handler dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				Object result = HttpService.HttpGetSoftVersion(context, url);
				// A result that is not a stream is treated as an error code; if it matches none of
				// the known codes, the generic exception text is used.
				if (!(result instanceof InputStream)) {
					int status = getHttpStatus(result.toString());
					if (status == 0) {
						status = R.string.HttpRequestStatus_STATUS_EXCEPTION;
					}
					handler.obtainMessage(ERROR, status, 0).sendToTarget();
					return;
				}
				InputStream inputStream = (InputStream) result;
				try {
					FileOutputStream outputStream = new FileOutputStream(apkFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					outputStream.close();
					inputStream.close();
					handler.obtainMessage(DOWNLOAD_FINISH, apkFile.getAbsolutePath()).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// A partly written file is removed so that no broken package is left in the
					// directory.
					apkFile.delete();
					handler.obtainMessage(ERROR, R.string.server_conn_error, 0).sendToTarget();
				}
			}
		}).start();
	}
}
