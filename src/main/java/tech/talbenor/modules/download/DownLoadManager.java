/*
 * Downloads a device's map file and voice library with FileDownloader into a folder named by the
 * bound device's xlcdddh value under Conts.FILE_SAVE_BASE_PATH, and extracts zip archives there.
 * Each method compares the version in SysCache.bindDeviceJson with the one kept in SPUtil under a
 * per-device key. It downloads only on a mismatch, a missing file or when isUpdate is set, and
 * saves the new version after completion (for the voice library, only after extraction succeeds).
 * Progress goes to views of the SetingActivity passed as context, and status is spoken through the
 * TTS player. downloadKcDzdt reports back through an ICallback, while downloadVoiceLib ends by
 * launching MainiCoachPad as a fresh task.
 */
package tech.talbenor.modules.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ZipUtils;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.talbenor4pad.SetingActivity;

public class DownLoadManager {
	private Context context;
	/**
	 * Shared by both downloads: the map fills the secondary progress and the voice library fills
	 * the primary progress of the same bar.
	 */
	private ProgressBar kcwjProgressBar;
	private BaiDuTTsPlayer baiDuTTsPlayer;

	/**
	 * densityDpi and screenWidth feed only the size and margin arithmetic in initDown.
	 */
	private int densityDpi;
	private int screenWidth;
	private RelativeLayout seting_layout;
	private TextView kcwjTextView1;
	private TextView kcwjTextView2;
	private TextView kcwjTextView3;

	/**
	 * The context must be a SetingActivity or the cast throws ClassCastException. The views are
	 * looked up here, so the activity's content view must already be set.
	 */
	public DownLoadManager(Context context,BaiDuTTsPlayer baiDuTTsPlayer) {
		this.context = context;
		this.baiDuTTsPlayer = baiDuTTsPlayer;
		SetingActivity activity = (SetingActivity) context;
		kcwjProgressBar = (ProgressBar) activity
				.findViewById(R.id.kcwjProgressBar);

		densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		seting_layout = (RelativeLayout) activity.findViewById(R.id.seting_layout);
		
		kcwjTextView1 = (TextView) activity.findViewById(R.id.kcwjTextView1);
		kcwjTextView2 = (TextView) activity.findViewById(R.id.kcwjTextView2);
		kcwjTextView3 = (TextView) activity.findViewById(R.id.kcwjTextView3);
		
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first; for base
	 * /sdcard/app, "/sdcard/app/../x" becomes /sdcard/x and fails. The separator-terminated prefix
	 * stops a sibling such as /sdcard/appx from passing. An IOException propagates into the
	 * caller's outer catch.
	 */
	private static boolean isUnderBasePath(String path) throws IOException {
		String base = new File(Conts.FILE_SAVE_BASE_PATH).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private void initDown(){
		LayoutParams layoutParams;
		kcwjTextView1.setId(R.id.kcwjTextView1);
		// Sizes scale with screen width; at 1280 px the width is 1280/2.56 = 500 and the height is
		// 1280/32 = 40.
		kcwjTextView1.setWidth((int) (screenWidth / 2.56));
	    kcwjTextView1.setHeight((int) (screenWidth / 32.0));
	    kcwjTextView1.setGravity(Gravity.RIGHT);
		kcwjTextView1.setBackgroundResource(com.hb.dialog.R.color.transparent);
		// Text size in sp is the width-derived pixel size divided by the density factor; at 1280
		// px and 320 dpi this gives (1280/71.11)/2.0 = 9.
		kcwjTextView1.setTextSize((int) ((screenWidth / 71.1111111111111111) / ((densityDpi / 160.0))));
		layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		{
		    layoutParams.width = (int) (screenWidth / 2.56);
		    // At 1280 px the left margin is 672 and the top margin is 413; the other two views use
		    // the same left margin with tops of 458 and 503, stacking them 45 px apart.
		    layoutParams.setMargins(
		    		(int) (screenWidth / 1.9047619047619047),
		    		(int) (screenWidth / 3.099273607748184),
		    		0,
		    		0);
		}
		
		kcwjTextView2.setId(R.id.kcwjTextView2);
		kcwjTextView2.setWidth((int) (screenWidth / 2.56));
		kcwjTextView2.setHeight((int) (screenWidth / 32.0));
		kcwjTextView2.setGravity(Gravity.RIGHT);
		kcwjTextView2.setTextSize((int) ((screenWidth / 71.1111111111111111) / ((densityDpi / 160.0))));
		kcwjTextView2.setBackgroundResource(com.hb.dialog.R.color.transparent);
		LayoutParams layoutParams2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		{
		    layoutParams2.width = (int) (screenWidth / 2.56);
		    layoutParams2.setMargins(
		    		(int) (screenWidth / 1.9047619047619047),
		    		(int) (screenWidth / 2.7947598253275108),
		    		0,
		    		0);
		}
		
		kcwjTextView3.setId(R.id.kcwjTextView3);
		kcwjTextView3.setWidth((int) (screenWidth / 2.56));
		kcwjTextView3.setHeight((int) (screenWidth / 32.0));
		kcwjTextView3.setGravity(Gravity.RIGHT);
		kcwjTextView3.setTextSize((int) ((screenWidth / 71.1111111111111111) / ((densityDpi / 160.0))));
		kcwjTextView3.setBackgroundResource(com.hb.dialog.R.color.transparent);
		LayoutParams layoutParams3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT); 
		{
		   layoutParams3.width = (int) (screenWidth / 2.56);
		   layoutParams3.setMargins(
		    		(int) (screenWidth / 1.9047619047619047),
		    		(int) (screenWidth / 2.5447316103379722),
		    		0,
		    		0);
		}
		
		
		seting_layout.addView(kcwjTextView1,layoutParams);
		seting_layout.addView(kcwjTextView2,layoutParams2);
		seting_layout.addView(kcwjTextView3,layoutParams3);
	}

	
	public void downloadKcDzdt(final ICallback callback,boolean isUpdate) {
		try {
			// getNetworkState is called up to three times, and the download runs only when it
			// returns 1, 3 or 4.
			if ((IntenetUtil.getNetworkState(context) == 1)
					|| (IntenetUtil.getNetworkState(context) == 4)
					|| (IntenetUtil.getNetworkState(context) == 3)) {

				// Any exception from these lookups lands in the outer catch, which only prints it.
				String kcdttpfilename = SysCache.bindDeviceJson
						.getString("fileName");
				MyUtils.print("电子地图文件名称"+kcdttpfilename);
				String kcdttpurl = SysCache.bindDeviceJson
						.getString("kcdttpurl");

				String xlcdddh = SysCache.bindDeviceJson.getString("xlcdddh");
				String dzdtbbh = SysCache.bindDeviceJson.getString("dzdtbbh");
                String kcdtbbh = SPUtil.getString(context, "KCDTBBH_"
						+ xlcdddh, "");
				boolean flag = false;
                // For xlcdddh "D01" and fileName "map.zip" this is BASE/D01/map.zip.
                // replace(".zip", "") later removes every ".zip" occurrence, not only a suffix.
                String savePath = Conts.FILE_SAVE_BASE_PATH + "/"
						+ xlcdddh + "/" + kcdttpfilename;
				// All three derived paths are checked because each is later deleted, written or
				// unzipped into.
				if (!isUnderBasePath(savePath)
						|| !isUnderBasePath(savePath.replace(".zip", ""))
						|| !isUnderBasePath(Conts.FILE_SAVE_BASE_PATH + "/" + xlcdddh)) {
					MyUtils.print("电子地图文件路径无效:" + savePath);
					return;
				}
				// The stored path is the name without ".zip", the same directory the delete step
				// below treats as the extracted folder.
				if(savePath.contains(".zip")){
					SPUtil.putString(context, "savePath",savePath.replace(".zip", ""));
				}else{
					SPUtil.putString(context, "savePath",savePath);
				}

				// A download is needed when no version is cached, when the cached and cloud
				// versions differ, or when they match but the zip file is gone; the extracted
				// folder is not checked here.
				if (MyUtils.isBlank(kcdtbbh)) {
					MyUtils.print("版本号缓存不存在，执行下载");
					flag = true;
				} else {
					if (!kcdtbbh.equals(dzdtbbh)) {
						MyUtils.print("云端版本号与本地缓存版本号不一致，执行下载");
						flag = true;
					} else {
						if (!MyUtils.fileIsExists(savePath)) {
							MyUtils.print("文件不存在执行下载");
							flag = true;
						}
					}

				}
				// The old zip and extracted folder are removed first, so the new download and
				// extraction start from an empty place.
				if (flag || isUpdate) {
					if (MyUtils.fileIsExists(savePath)) {
						MyUtils.deleteSingleFile(savePath);
						MyUtils.print("执行文件删除"+savePath);
					}
					
					if(MyUtils.directoryIsExists(savePath.replace(".zip", ""))){
						MyUtils.deleteDirectory(savePath.replace(".zip", ""));
					}
					
					
					// setWifiRequired(false) lets the download run over any connection type that
					// passed the network check above.
					FileDownloader.getImpl().create(kcdttpurl)
							.setWifiRequired(false).setPath(savePath)
							.setListener(new FileDownloadListener() {
								@SuppressLint("NewApi")
								@Override
								protected void pending(BaseDownloadTask task,
										int soFarBytes, int totalBytes) {

								}

								@SuppressLint("NewApi")
								@Override
								protected void progress(BaseDownloadTask task,
																		 int soFarBytes, int totalBytes) {
									// For 512000 of 2048000 bytes this gives 25. If totalBytes is
									// 0, the double division yields Infinity or NaN, which the int
									// cast turns into Integer.MAX_VALUE or 0.
									int prg = (int) (((double) soFarBytes / totalBytes) * 100);
									kcwjProgressBar.setSecondaryProgress(prg);
									kcwjTextView1.setText("电子地图下载进度["+prg+"%]");
									MyUtils.print("电子地图下载进度["+prg+"%]");

								}

								@SuppressLint("NewApi")
								@Override
								protected void paused(BaseDownloadTask task,
										int soFarBytes, int totalBytes) {

								}

								@SuppressLint("NewApi")
								@Override
								protected void completed(BaseDownloadTask task) {
									kcwjProgressBar.setSecondaryProgress(100);
									kcwjTextView1.setText("电子地图下载进度["+100+"%]");
									baiDuTTsPlayer.speak("电子地图下载完成，正在解压");
									MyUtils.print("电子地图后缀:"
											+ MyUtils.rightSubstring(kcdttpurl,
													3));

									// Extraction runs only when MyUtils.rightSubstring(url, 3)
									// equals "zip"; otherwise the file stays as downloaded at
									// savePath.
									if (("zip").equals(MyUtils.rightSubstring(
											kcdttpurl, 3))) {
										try {

                                            // The archive is extracted into the device folder, the
                                            // parent of savePath.
                                            String unzipPath = Conts.FILE_SAVE_BASE_PATH
                                                    + "/"+xlcdddh;
                                            MyUtils.print("电子地图文件保存路径:"+savePath);
                                            MyUtils.print("电子地图解压路径:"+unzipPath);
											ZipUtils.unZipFolder(savePath,unzipPath);
											
										} catch (Exception e) {
											// On unzip failure the stored path is cleared and the
											// zip deleted, so although the version below is still
											// saved, the next run finds no file and downloads again.
											SPUtil.putString(context, "savePath","");
											MyUtils.deleteSingleFile(savePath);
											e.printStackTrace();
										}
									}
									// The version is saved whether or not extraction ran.
									SPUtil.putString(context, "KCDTBBH_"
											+ xlcdddh, dzdtbbh);
									// The callback runs on completion, on a download error or when
									// no update is needed; on network failure, invalid path or an
									// exception it is never called.
									callback.callBack();
									// This speech follows the callback, so it starts after
									// whatever work the caller began in callBack.
									baiDuTTsPlayer.speak("电子地图解压完成，开始下载语音库");
									MyUtils.print("电子地图文件路径:"+SPUtil.getString(context,
											"savePath",""));
								}

								@SuppressLint("NewApi")
								@Override
								protected void error(BaseDownloadTask task,
										Throwable e) {
									// The version key is not updated here, so the next call sees a
									// mismatch or a blank version and downloads again.
									MyUtils.print("叠加电子地图下载异常"
											+ e.getLocalizedMessage());
									callback.callBack();
								}

								@SuppressLint("NewApi")
								@Override
								protected void warn(BaseDownloadTask task) {

								}

								@Override
								protected void blockComplete(
										BaseDownloadTask task) {

								}

							}).start();

					// start() only queues the download, so this method returns before any listener
					// method runs.
					return;
				} else {
					// When no update is needed, the callback runs synchronously on the calling
					// thread.
					callback.callBack();
					MyUtils.print("[默认电子地图下载模块]--->无需更新");
				}
			} else {
				MyUtils.print("[叠加电子地图图片下载模块]--->网络连接异常，下载失败!!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downloadVoiceLib(boolean isUpdate) {
		try {
			if ((IntenetUtil.getNetworkState(context) == 1)
					|| (IntenetUtil.getNetworkState(context) == 4)
					|| (IntenetUtil.getNetworkState(context) == 3)) {


				// The URL comes from the nested "mryyk" object's "dmsm2" field rather than from a
				// top-level key.
				String yykurl = SysCache.bindDeviceJson
						.getJSONObject("mryyk").getString("dmsm2");
				String xlcdddh = SysCache.bindDeviceJson.getString("xlcdddh");
				String yykbbh = SysCache.bindDeviceJson.getString("yykbbh");
				String yykVersion = SPUtil.getString(context, "YYKBBH_"
						+ xlcdddh, "");
				boolean flag = false;

				String savePath = Conts.FILE_SAVE_BASE_PATH + "/"
						+ xlcdddh +"/"+ "ttsvoice.zip";
				if (!isUnderBasePath(savePath)
						|| !isUnderBasePath(savePath.replace(".zip", ""))
						|| !isUnderBasePath(Conts.FILE_SAVE_BASE_PATH + "/" + xlcdddh)) {
					MyUtils.print("语音库文件路径无效:" + savePath);
					return;
				}
				
				// The extraction folder is stored with a trailing slash, and before the update
				// check, so it is set even when nothing is downloaded.
				SPUtil.putString(context, "yykSavePath", Conts.FILE_SAVE_BASE_PATH + "/"
						+ xlcdddh +"/"+ "ttsvoice/");

				// Unlike the map, both the zip and its extracted ttsvoice folder must exist; if
				// either is missing, a download starts.
				if (MyUtils.isBlank(yykVersion)) {
					MyUtils.print("版本号缓存不存在，执行下载");
					flag = true;
				} else {
					if (!yykVersion.equals(yykbbh)) {
						MyUtils.print("云端版本号与本地缓存版本号不一致，执行下载");
						flag = true;
					} else {
						if (!MyUtils.fileIsExists(savePath)) {
							MyUtils.print("文件不存在执行下载");
							flag = true;
						}
						if (!MyUtils.directoryIsExists(savePath.replace(
								".zip", ""))) {
							MyUtils.print("文件不存在执行下载");
							flag = true;
						}
					}
				}

				if (flag || isUpdate) {

					if (MyUtils.fileIsExists(savePath)) {
						MyUtils.deleteSingleFile(savePath);
					}
					
					if(MyUtils.directoryIsExists(savePath.replace(".zip", ""))){
						MyUtils.deleteDirectory(savePath.replace(".zip", ""));
					}

					FileDownloader.getImpl().create(yykurl)
							.setWifiRequired(false).setPath(savePath)
							.setListener(new FileDownloadListener() {
								@SuppressLint("NewApi")
								@Override
								protected void pending(BaseDownloadTask task,
										int soFarBytes, int totalBytes) {

								}

								@SuppressLint("NewApi")
								@Override
								protected void progress(BaseDownloadTask task,
										int soFarBytes, int totalBytes) {
									int prg = (int) (((double) soFarBytes / totalBytes) * 100);
									
									kcwjProgressBar.setProgress(prg);
									kcwjTextView2.setText("语音库下载进度["+prg+"%]");
									MyUtils.print("语音库下载进度["+prg+"%]");


								}

								@SuppressLint("NewApi")
								@Override
								protected void paused(BaseDownloadTask task,
										int soFarBytes, int totalBytes) {

								}

								@SuppressLint("NewApi")
								@Override
								protected void completed(BaseDownloadTask task) {
									MyUtils.print("默认语音库下载完成");
									baiDuTTsPlayer.speak("语音库下载完成，正在解压");
									kcwjProgressBar.setProgress(100);
									kcwjTextView2.setText("语音库下载进度["+100+"%]");
									kcwjTextView3.setText("正在解压，请稍候···");
									// The version is saved only after extraction succeeds. On
									// failure, down_over_flg is set and the old version stays, so
									// a later call downloads again.
									try {
                                        String unzipPath = Conts.FILE_SAVE_BASE_PATH
                                                + "/"+xlcdddh;
										ZipUtils.unZipFolder(savePath, unzipPath);
										MyUtils.print("执行语音库解压");
										kcwjTextView3.setText("语音库解压完成["+100+"%]");
										baiDuTTsPlayer.speak("语音库解压完成");
										// Pauses 2 s before saving the version and launching the
										// main screen.
										Thread.sleep(2000);
										SPUtil.putString(context, "YYKBBH_"
                                                + xlcdddh, yykbbh);
										
										
										SetingActivity activity = (SetingActivity)context;
										Intent intent = new Intent(activity,MainiCoachPad.class);
										// CLEAR_TASK with NEW_TASK removes the current task's
										// activities, including SetingActivity, before
										// MainiCoachPad starts.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(intent);
									} catch (Exception e) {
										kcwjTextView3.setText("语音库解压失败");
										((SetingActivity) context).down_over_flg = true;
										e.printStackTrace();
									}
								}

								@SuppressLint("NewApi")
								@Override
								protected void error(BaseDownloadTask task,
										Throwable e) {
									// On a download error, only the flag is set; the main screen
									// is not launched and the version key is unchanged.
									MyUtils.print("默认语音库下载异常"
											+ e.getLocalizedMessage());
									((SetingActivity) context).down_over_flg = true;
								}

								@SuppressLint("NewApi")
								@Override
								protected void warn(BaseDownloadTask task) {

								}

								@Override
								protected void blockComplete(BaseDownloadTask task) {

								}

							}).start();

					return;
				} else {
					// The no-update path also waits 2 s on the calling thread, then launches the
					// same fresh task as a successful extraction.
					Thread.sleep(2000);
					MyUtils.print("[默认语音库下载模块]--->无需更新");
					
					
					SetingActivity activity = (SetingActivity)context;
					Intent intent = new Intent(activity,MainiCoachPad.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			} else {
				MyUtils.print("[默认语音库下载模块]--->默认语音库文件名或者下载路径为空!!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
