/*
 * Runs an in-app upgrade from an UpdateBean: it shows a prompt, and on confirmation shows a
 * progress dialog while a background thread downloads the APK into a .tmp file on external
 * storage, renames it and hands it to the system installer. getUpdateManager lazily creates one
 * shared instance and clears the cancel flag before each use. The download thread and the dialogs
 * communicate through instance fields and messages to mHandler, which is bound to the looper of
 * the thread that first constructed the instance. The Context passed in is cast to BaseActivity,
 * so it must be one.
 */
package com.evvolio.qingkele;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.qingkele.dialog.XsDialogBuilder;
import com.evvolio.qingkele.model.UpdateBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 
 *         升级程序元公共类
 */
public class UpdateUtil {

	/**
	 * Replaced on every checkAppUpdate call; the shared instance keeps the last Context it was
	 * given.
	 */
	private Context mContext;
	private String updateMsg = "请更新版本";
	private String apkUrl = "";
	private Dialog noticeDialog;
	private String tmpFileSize;
	private String apkFileSize;
	/**
	 * Both paths stay "" until external storage is present, and the download thread treats that
	 * empty value as having no storage.
	 */
	private String apkFilePath = "";
	private String tmpFilePath = "";
	private Dialog downloadDialog;
	private Dialog latestOrFailDialog;
	private ProgressDialog mProDialog;
	/**
	 * Read by the download loop after each chunk it writes. The cancel handlers set it, and
	 * getUpdateManager clears it.
	 */
	private boolean interceptFlag;
	private ProgressBar mProgress;
	private TextView mProgressText;
	private UpdateBean mUpdate;
	private static UpdateUtil updateManager;
	/**
	 * Set to true in getUpdateManager, and nothing in this class sets it to false.
	 */
	private static boolean isDownLoadAPP;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DIALOG_TYPE_FAIL = 1;
	private static final int DIALOG_TYPE_LATEST = 0;
	/**
	 * Message codes for mHandler. DOWN_NOSDCARD shares the value 0 with DIALOG_TYPE_LATEST, but
	 * the two are used in different places.
	 */
	private static final int DOWN_NOSDCARD = 0;
	private static final int DOWN_FAIL = 3;
	private Thread downLoadThread;
	private String savePath = "";
	/**
	 * Percent written so far, set on the download thread and read by mHandler.
	 */
	private int progress;

	/**
	 * Each call returns the same instance and clears interceptFlag, so a download cancelled
	 * earlier does not stop the next one at its first chunk.
	 */
	public static UpdateUtil getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateUtil();
		}
		isDownLoadAPP = true;
		updateManager.interceptFlag = false;
		return updateManager;
	}

	/**
	 * A null bean means no newer version, and the "latest version" dialog is shown instead of the
	 * prompt.
	 */
	public void checkAppUpdate(Context context, UpdateBean update) {

		this.mUpdate = update;
		this.mContext = context;
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
			mProDialog = null;
		}
		if (mUpdate != null) {
			apkUrl = mUpdate.getDownloadUrl();
			updateMsg = mUpdate.getUpdateLog();
			showNoticeDialog();
		} else {
			showLatestOrFailDialog(DIALOG_TYPE_LATEST);
		}
	}

	/**
	 * 显示最新或获取版本失败的对话框
	 * 
	 * @param dialogType
	 */
	private void showLatestOrFailDialog(int dialogType) {
		// A previous dialog is dismissed only if it is still showing. A dialogType other than the
		// two constants leaves the message empty.
		if (latestOrFailDialog != null) {
			if (latestOrFailDialog.isShowing()) {
				latestOrFailDialog.dismiss();
				latestOrFailDialog = null;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.system_prompt);
		if (dialogType == DIALOG_TYPE_LATEST) {
			builder.setMessage(R.string.new_version);
		} else if (dialogType == DIALOG_TYPE_FAIL) {
			builder.setMessage(R.string.obtain_vierson_fail);
		}
		builder.setPositiveButton(R.string.confirm, null);
		latestOrFailDialog = builder.create();
		latestOrFailDialog.show();
	}
	
	/**
	 * 有更新
	 */
	private void showNoticeDialog() {
		// The prompt is not shown on a finishing activity, because showing a dialog whose window
		// token is gone throws.
		if (!((BaseActivity) mContext).isFinishing()){
			noticeDialog = new XsDialogBuilder(mContext)
			.setTitle(mContext.getString(R.string.update_version))
			.setMessage(updateMsg)
			.setButtons(mContext.getString(R.string.cancle),
					mContext.getString(R.string.confirm),
					new XsDialogBuilder.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(Context context,
								XsDialogBuilder builder, Dialog dialog,
								int dialogId, int which) {
							// Button index 0 is the cancel button. Any other index dismisses the
							// prompt and opens the download dialog.
							if (which == 0) {
								if (dialog != null) {
									dialog.dismiss();
								}
							} else {
								if (dialog != null) {
									dialog.dismiss();
									showDownloadDialog();
								}
							}
						}
					}).create();
			noticeDialog.show();
		}
	}

	/**
	 * 显示下载更新的对话框
	 * */
	private void showDownloadDialog() {
		
		if (!((BaseActivity) mContext).isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.downloading);

			final LayoutInflater inflater = LayoutInflater.from(mContext);
			View v = inflater.inflate(R.layout.update_progress, null);
			mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
			mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
			builder.setView(v);
			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							interceptFlag = true;
						}
					});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (dialog != null) {
						dialog.dismiss();
					}
					interceptFlag = true;
				}
			});

			// The view v inflated above is reused here, so mHandler updates the progress bar and
			// text that belong to this dialog.
			downloadDialog = new XsDialogBuilder(mContext)
			.setTitle(mContext.getString(R.string.update_version))
			.setMessage(mContext.getString(R.string.downloading))
			.setView(v)
			.setButtons(mContext.getString(R.string.cancle), null,
					new XsDialogBuilder.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(Context context,
								XsDialogBuilder builder, Dialog dialog,
								int dialogId, int which) {
							// cancel() fires the OnCancelListener set below, which sets
							// interceptFlag and stops the loop.
							dialog.cancel();
						}
					})
			.create();
			downloadDialog.setCanceledOnTouchOutside(false);
			downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					interceptFlag = true;
				}
			});
			downloadDialog.show();
			// The download starts only after the dialog is showing, because the runnable reuses an
			// existing APK only while downloadDialog.isShowing() is true.
			if (isDownLoadAPP) {
				downloadApk();
			}
		}
	}

	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 下载APK文件
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// getName keeps only the last path segment of the version name, and a null name
				// becomes "null". For "1.2.0" the files are mba_1.2.0version.apk and
				// mba_1.2.0version.tmp.
				String versionName = new File(String.valueOf(mUpdate.getVersionName())).getName();
				String apkName = "mba_" + versionName	+ "version.apk";
				String tmpApk = "mba_" + versionName + "version.tmp";
				if (SdcardUtil.hasSdcard()) {
					// Files go into a "mba" folder at the root of the primary external storage.
					savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mba/";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					apkFilePath = savePath + apkName;
					tmpFilePath = savePath + tmpApk;
				}

				// 没有SDCard,下载失败，返回消息
				if (apkFilePath == null || apkFilePath == "") {
					// Reached when the storage branch above left apkFilePath empty.
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}

				File ApkFile = new File(apkFilePath);
				
				// 如果已经存在文件，并且用户没有选择取消下载
				if (ApkFile.exists() && downloadDialog != null
						&& downloadDialog.isShowing()) {
					// An APK already saved for this version is installed straight away, from this
					// background thread, without downloading.
					downloadDialog.dismiss();
					installApk();
				} else {

					File tmpFile = new File(tmpFilePath);
					if (!tmpFile.exists()) {
						tmpFile.createNewFile();
					}
					// Opening without append truncates any partial .tmp left by an earlier
					// cancelled run.
					FileOutputStream fos = new FileOutputStream(tmpFile);
					URL url = new URL(apkUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					DecimalFormat df = new DecimalFormat("0.00");
					// For example, a content length of 5,242,880 bytes is formatted as "5.00MB".
					apkFileSize = df.format((float) length / 1024 / 1024) + "MB";

					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// After 2,621,440 of 5,242,880 bytes, the text is "2.50MB" and progress is
						// 50. Every read posts DOWN_UPDATE.
						tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
						// 更新进度
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// A read of zero or fewer bytes ends the loop. DOWN_OVER is sent only when
						// the rename to the .apk name succeeds.
						if (numread <= 0) {
							// 下载完成
							if (tmpFile.renameTo(ApkFile)) {
								// 通知安装
								mHandler.sendEmptyMessage(DOWN_OVER);
							}
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);// 点击取消就停止下载.
					// Reached both on completion and on cancel. A cancelled download leaves the
					// partial .tmp file, and the next run overwrites it.
					fos.close();
					is.close();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				// Any I/O error, including a failed connection or read, closes the dialog through
				// DOWN_FAIL.
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}

		}
	};

	private void installApk() {
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists()) {
			return;
		}
		if (!matchesInstalledPackage(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and has a signature array equal, element by element and in order, to the
	 * installed app's. A NameNotFoundException gives false.
	 */
	private boolean matchesInstalledPackage(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// DOWN_UPDATE shows text such as "2.50MB/5.00MB". DOWN_OVER and the failure codes dismiss
		// downloadDialog first.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_NOSDCARD:
				downloadDialog.dismiss();
				Toast.makeText(mContext, R.string.not_update_anzhuang, Toast.LENGTH_LONG).show();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, R.string.download_fail, Toast.LENGTH_LONG).show();
				break;
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				if (isDownLoadAPP) {
					installApk();
				}
				break;
			default:
				break;
			}
		};
	};
}
