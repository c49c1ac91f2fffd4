/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the APK on a
 * background thread and hands it to the system installer only if it matches the installed app's
 * package and signatures. loadSerVer fills versionInfo, and its refreshView callback runs
 * checkVersion, which may show the update dialog. Accepting that dialog starts ThreadDownload. The
 * worker thread writes progressCount and posts messages to handler, which updates or dismisses
 * progressDialog and then installs or reports failure. The handler binds to the looper of the
 * thread that constructs this object, so construct it on a thread that has one, normally the UI
 * thread.
 */
package com.dordatia.beidouonline.common.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.main.entity.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class UpdateVersion {
	/**
	 * Stays null until handleResult parses the server reply; checkVersion and ThreadDownload both
	 * read it.
	 */
	private VersionInfo versionInfo;
	private Context context;
	private AsyncNetRequest asyncNetRequest;
	/**
	 * Created anew for each download and dismissed only by handler, on INSTALL_APK or
	 * DOWNLOAD_ERROR.
	 */
	private ProgressDialog progressDialog;
	/**
	 * 本地版本号
	 */
	private String localVersion;
	/**
	 * apk名字
	 */
	private String apkName;
	/**
	 * 进度计数
	 */
	private int progressCount;
	/**
	 * 安装Apk
	 */
	private final int INSTALL_APK = 1;
	/**
	 * 刷新进度
	 */
	private final int REFRESH_PROGRESS_COUNT = 2;
	/**
	 * 下载失败
	 */
	private final int DOWNLOAD_ERROR = 3;

	public UpdateVersion(Context context) {
		this.context = context;
		asyncNetRequest = new AsyncNetRequest(context);
		// The app name resource doubles as the downloaded file's name, so the writer and
		// installApk agree on one path.
		apkName = context.getResources().getText(R.string.app_name).toString();
		localVersion = getLocalVersionName();
	}

	/**
	 * 比较服务器与本地版本代码
	 */
	private void checkVersion() {
		// Compares major, then minor, then patch numerically, showing the dialog at the first part
		// where the server is higher. For example, server 2.1.0 against local 2.0.5 has equal
		// majors and a higher minor (1 > 0), so the dialog shows. Equal or older versions show
		// nothing, and a server version without exactly three parts is ignored.
		String[] servers = versionInfo.getVersionNum().split("\\.");
		String[] locals = localVersion.split("\\.");
		if (servers.length == 3) {
			if (Integer.valueOf(servers[0]) > Integer.valueOf(locals[0])) {
				showUdpateDialog();
			} else if (Integer.valueOf(servers[0]).equals(Integer
					.valueOf(locals[0]))) {
				if (Integer.valueOf(servers[1]) > Integer.valueOf(locals[1])) {
					showUdpateDialog();
				} else if (Integer.valueOf(servers[1]).equals(Integer
						.valueOf(locals[1]))) {
					if (Integer.valueOf(servers[2]) > Integer.valueOf(locals[2])) {
						showUdpateDialog();
					}
				}
			}
		}
	}

	/**
	 * 获取app本地版本名字
	 * 
	 * @return 版本名字
	 */
	private String getLocalVersionName() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		// Falls back to "1.0" when the package lookup fails.
		String versionName = "1.0";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取app本地版本号
	 * 
	 * @return 版本号
	 */
	public int getLocalVersionCode() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		// Falls back to 0 when the package lookup fails.
		int versionCode = 0;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 请求服务器版本
	 */
	public void loadSerVer() {
		// The request carries no parameters. checkVersion reads the versionInfo that handleResult
		// sets, so it relies on handleResult running before refreshView. requestFail is empty, so
		// a failed lookup shows nothing to the user.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		asyncNetRequest.setUrl(UrlConstants.URL_APP_VERSION);
		asyncNetRequest
				.sendRequest(
						params,
						new AsyncNetRequest.ResponseCallback() {
							@Override
							public void handleResult(String result) {
								versionInfo = JsonUtil.parseVersionInfo(result);
							}

							@Override
							public void requestFail() {

							}

							@Override
							public void refreshView() {
								checkVersion();
							}
						});
	}

	/**
	 * 显示更新对话框
	 */
	private void showUdpateDialog() {
		// The negative button has no listener, so "以后再说" only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle("有新版本更新")
				.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadNewApk();
							}
						}).setNegativeButton("以后再说", null).create().show();
	}

	/**
	 * 下载新版本;
	 */
	private void downloadNewApk() {

		// The dialog cannot be cancelled, so it stays up until handler gets a terminal message
		// from the download thread.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgress(progressCount);
		progressDialog.show();
		progressDialog.setCancelable(false);
		Thread threadDownload = new Thread(new ThreadDownload());
		threadDownload.start();
	}

	/**
	 * 校验下载的Apk与当前应用包名及签名一致
	 */
	private boolean isSignedLikeInstalledApp(File apkFile) {
		// Reads the package name and signatures from the downloaded archive. It rejects an archive
		// that cannot be parsed, has no signatures or has a different package name.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			// Compares the two signature sets, so their order and any duplicates do not matter.
			// Any lookup failure counts as a mismatch.
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装后台下载下来的Apk
	 */
	private void installApk() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Must point at the same file name and directory that ThreadDownload writes, namely
		// apkName in the app's own external files folder.
		intent.setDataAndType(Uri.fromFile(new File(context
				.getExternalFilesDir(null), apkName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Downloads the APK to the app's own external files folder as apkName and then posts
	 * INSTALL_APK or DOWNLOAD_ERROR to handler.
	 */
	class ThreadDownload implements Runnable {
		/**
		 * Set to false on entry, so the loop body runs exactly once.
		 */
		boolean isRunning = true;

		@Override
		public void run() {

			while (isRunning) {
				isRunning = false;
				try {
					HttpGet request = new HttpGet(
							versionInfo.getDownloadUrl());
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(request);
					// 返回值
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {

							File file = new File(
									context.getExternalFilesDir(null),
									apkName);

							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[8 * 1024];
							// 写入到文件中
							int ch = -1;
							int count = 0;
							while ((ch = is.read(buf)) != -1) {
								count += ch;
								// Percent done. For example, 4096 bytes read of 8192 gives (4096 /
								// 8192) * 100 = 50. Each chunk then posts a refresh so handler
								// copies this value into the progress bar.
								progressCount = (int) (((float) count / length) * 100);
								// 更新进度条
								fileOutputStream.write(buf, 0, ch);
								handler.sendEmptyMessage(REFRESH_PROGRESS_COUNT);
							}
							is.close();
						}
						fileOutputStream.flush();
						if (null != fileOutputStream) {
							fileOutputStream.close();
						}
						File apkFile = new File(
								context.getExternalFilesDir(null),
								apkName);
						// A file that fails the package and signature check is deleted and
						// reported as a failed download instead of being installed.
						if (isSignedLikeInstalledApp(apkFile)) {
							handler.sendEmptyMessage(INSTALL_APK);
						} else {
							apkFile.delete();
							handler.sendEmptyMessage(DOWNLOAD_ERROR);
						}
					} else {
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
						Log.i("=response_code=", ""
								+ response.getStatusLine().getStatusCode());
					}

				} catch (Exception e) {
					// Any exception during request, write or check ends in the same failure
					// message and toast.
					handler.sendEmptyMessage(DOWNLOAD_ERROR);
					Log.e("getServerVersion", "" + e.getMessage());
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the handler's looper thread, so it may touch the progress dialog and start
			// the installer activity.
			switch (msg.what) {
			case INSTALL_APK:
				progressDialog.dismiss();
				installApk();
				break;
			case REFRESH_PROGRESS_COUNT:
				progressDialog.setProgress(progressCount);
				break;
			case DOWNLOAD_ERROR:
				progressDialog.dismiss();
				ToastUtil.showToast(context, "下载失败");
				break;
			default:
				break;
			}
		}

	};

}
