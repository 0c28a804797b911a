/*
 * Started service that downloads a file from the Key_Down_Url extra into app storage on a
 * background thread. Back on the main thread it either opens the package installer for that file
 * or shows a failure toast. Each start request gets its own thread and ends with
 * stopSelf(startId), which stops the service only when no newer start request has arrived.
 */
package com.bm.dingdongteacher.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后打开安装界面
 * 参数：Key_App_Name 应用名称（用作文件名），Key_Down_Url 安装包地址
 */
public class UpdateService extends Service {

	/**
	 * Main-looper handler used to get back onto the UI thread for startActivity and Toast.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Without a URL there is nothing to do; the request is stopped at once and, being not
		// sticky, is not redelivered.
		if (intent == null || intent.getStringExtra("Key_Down_Url") == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String downUrl = intent.getStringExtra("Key_Down_Url");
		String appName = intent.getStringExtra("Key_App_Name");
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		// A missing or empty app name falls back to "update.apk"; an existing file of that name is
		// overwritten by the download.
		final File apkFile = new File(dir, (appName == null || appName.length() == 0 ? "update" : appName) + ".apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(downUrl, apkFile);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							// Needed because the activity is started from a service context, not
							// from an activity.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
						}
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	private boolean download(String downUrl, File file) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(downUrl).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any status other than 200, including redirects, counts as failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
