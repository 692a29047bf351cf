/*
 * Lets the operator start manually triggered driving items from six buttons, and sends two other
 * manual start requests. Each button checks its enabled flag in shared preferences and calls
 * sendMtpReq. sendMtpReq runs on the thread pool, validates the cached binding and login, refuses
 * while another item is in progress, and posts the item code to the server. The static dqxm holds
 * the in-progress manual item for all instances; a successful start sets it and endOfProject
 * clears it. On success the item's indicator is switched on from the UI thread, and each failure
 * is both spoken and printed to the console.
 */
package tech.talbenor.modules.xlkz;

import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.modules.console.PrintConsole;
import tech.talbenor.modules.customview.CustomeToast;

/**
 * 人工触发项目请求逻辑
 * 
 */
public class MtpService {

	/**
	 * Host activity; supplies the buttons, indicator images, layouts and preferences context, and
	 * is checked with isDestroy before work runs.
	 */
	private MainiCoachPad mainiCoachPad;
	/**
	 * Speaks failure messages; taken from the activity once in the constructor.
	 */
	private BaiDuTTsPlayer baiDuTTsPlayer;
	/**
	 * Console taken from the activity; spoken failures are also printed here.
	 */
	public PrintConsole PrintConsole;
	/**
	 * Code of the manual item believed to be running, such as "41400_RG"; static, so one value is
	 * shared by all instances and endOfProject can clear it without an instance.
	 */
	private static String dqxm;

	/**
	 * 构造方法
	 * 
	 * @param mainiCoachPad
	 */
	public MtpService(final MainiCoachPad mainiCoachPad) {
		
		// The activity must have its TTS player and console set before this runs, because both
		// fields are read only once here.
		this.mainiCoachPad = mainiCoachPad;
		baiDuTTsPlayer = mainiCoachPad.baiDuTTsPlayer;
		PrintConsole = mainiCoachPad.printConsole;
		
		// 超车
		mainiCoachPad.atri_btn_cc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clicks that arrive after the activity is destroyed are ignored.
				if (!MyUtils.isDestroy(mainiCoachPad)) {
					
					MyUtils.print("41400_RG");
					
					// A blank atri_cc_state preference means overtaking is not enabled, so the
					// click does nothing, with no toast or sound.
					if (MyUtils.isBlank(SPUtil.getString(mainiCoachPad, "atri_cc_state", ""))) {
						return;
					}
					
					// Only queues the request; the toast below appears at once, before the server
					// answers or any busy check has run.
					sendMtpReq("41400_RG");

					mainiCoachPad.myToast("已选择超车", Toast.LENGTH_LONG, CustomeToast.INFO_COLOR);
					
				}
			}
		});
		
		// 会车
		mainiCoachPad.atri_btn_hc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!MyUtils.isDestroy(mainiCoachPad)) {
					
					MyUtils.print("41300_RG");
					
					if (MyUtils.isBlank(SPUtil.getString(mainiCoachPad, "atri_hc_state", ""))) {
						return;
					}
					
					sendMtpReq("41300_RG");
					
					mainiCoachPad.myToast("已选择会车", Toast.LENGTH_LONG, CustomeToast.INFO_COLOR);
					
				}
			}
		});
		
		// 靠边停车
		mainiCoachPad.atri_btn_kbtc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!MyUtils.isDestroy(mainiCoachPad)) {

					MyUtils.print("40600_RG");
					
					if (MyUtils.isBlank(SPUtil.getString(mainiCoachPad, "atri_kbtc_state", ""))) {
						return;
					}
					
					// Item codes are five digits plus "_RG"; updateRgcfxmZt later keeps only the
					// digits, e.g. "40600".
					sendMtpReq("40600_RG");
					
					mainiCoachPad.myToast("已选择靠边停车", Toast.LENGTH_LONG, CustomeToast.INFO_COLOR);
					
				}
			}
		});
		
		// 加减档
		mainiCoachPad.atri_btn_jjd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!MyUtils.isDestroy(mainiCoachPad)) {
					
					MyUtils.print("40400_RG");
					
					if (MyUtils.isBlank(SPUtil.getString(mainiCoachPad, "atri_jjd_state", ""))) {
						return;
					}
					
					sendMtpReq("40400_RG");
					
					mainiCoachPad.myToast("已选择加减档操作", Toast.LENGTH_LONG, CustomeToast.INFO_COLOR);
					
				}
			}
		});

		// 直线行驶
		mainiCoachPad.atri_btn_zxxs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!MyUtils.isDestroy(mainiCoachPad)) {
					
					MyUtils.print("40300_RG");
					
					if (MyUtils.isBlank(SPUtil.getString(mainiCoachPad, "atri_zxxs_state", ""))) {
						return;
					}
					
					sendMtpReq("40300_RG");
					
					mainiCoachPad.myToast("已选择直线行驶", Toast.LENGTH_LONG, CustomeToast.INFO_COLOR);
					
				}
			}
		});
		
		// 变更车道
		mainiCoachPad.atri_btn_bgcd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!MyUtils.isDestroy(mainiCoachPad)) {
					
					MyUtils.print("40500_RG");
					
					if (MyUtils.isBlank(SPUtil.getString(mainiCoachPad, "atri_bgcd_state", ""))) {
						return;
					}
					
					sendMtpReq("40500_RG");

					mainiCoachPad.myToast("已选择变更车道", Toast.LENGTH_LONG, CustomeToast.INFO_COLOR);
					
				}
			}
		});
		
	}


	/**
	 * Queues a manual item start for code xmdm and returns at once; the checks and the HTTP call
	 * run on a pool thread, and only the indicator update goes back to the UI thread.
	 */
	public void sendMtpReq(final String xmdm) {
		
		// 在线程池中发送人工触发项目请求
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Any exception inside, such as a JSON parse failure, is only printed; no speech
				// or console message follows.
				try {

					// The activity may be destroyed between the click and the moment the pool runs
					// this task.
					if (MyUtils.isDestroy(mainiCoachPad)) {
						return;
					}
					
					JSONObject bindDeviceJson = SysCache.getBindDeviceJson();
					
					String czzdsbsbm = bindDeviceJson.getString("czzdsbsbm");
					
					String hphm = bindDeviceJson.getString("hphm");
					String appToken = SysCache.getUserCacheJson().getString("appToken");
					
					// 当前做哪个项目
					String dqxmmc = SPUtil.getString(mainiCoachPad, "dqxmmc", "");
					
					// Checks run in the order plate, device identifier, token, and only the first
					// failure is reported.
					if (MyUtils.isBlank(hphm)) {
						baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
						PrintConsole.printConsole("请求失败,请先绑定车辆");
						return;
					} else if (MyUtils.isBlank(czzdsbsbm)) {
						baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
						PrintConsole.printConsole("请求失败,请先绑定车辆");
						return;
					} else if (MyUtils.isBlank(appToken)) {
						baiDuTTsPlayer.speak("请求失败，当前终端未登录");
						PrintConsole.printConsole("请求失败,当前终端未登录");
						return;
					}
					
					// rgcfxmmc holds the five-digit code written by updateRgcfxmZt; when set it is
					// turned back into dqxm, e.g. "40300" becomes "40300_RG". Because of this,
					// clearing dqxm with endOfProject alone does not unblock requests while this
					// preference is non-blank.
					String rgcfxmmc = SPUtil.getString(mainiCoachPad, "rgcfxmmc", "");
					
					if (MyUtils.isNotBlank(rgcfxmmc)) {
						dqxm = rgcfxmmc + "_RG";
					}
					
					// dqxmmc was read before the binding checks but is tested only now, so a
					// missing binding or login is reported ahead of a busy item; any item recorded
					// there blocks every manual start.
					if (MyUtils.isNotBlank(dqxmmc)) {
						baiDuTTsPlayer.speak("请求失败，当前项目[" + dqxmmc + "]进行中，请稍后尝试");
						PrintConsole.printConsole("请求失败,当前项目[" + dqxmmc + "]进行中，请稍后尝试");
						return;
					}
					
					// A manual item already started blocks another, including a second press of
					// the same button.
					if (MyUtils.isNotBlank(dqxm)) {
						baiDuTTsPlayer.speak("请求失败，当前项目[" + dqxm + "]进行中，请稍后尝试");
						PrintConsole.printConsole("请求失败,当前项目[" + dqxm + "]进行中，请稍后尝试");
						return;
					}

					// 车载终端设备识别码
					String requestParams = "czzdsbsbm=" + czzdsbsbm + "&rgcfxm=" + xmdm
							+ "&appToken=" + appToken;

					// 仅在网络状态为 1、3、4 时发送请求
					if (IntenetUtil.getNetworkState(mainiCoachPad) == 1
							|| IntenetUtil.getNetworkState(mainiCoachPad) == 4
							|| IntenetUtil.getNetworkState(mainiCoachPad) == 3) {

						// Runs synchronously on the pool thread; a blank reply is treated below as
						// the server being unavailable.
						String response = HttpRequest.sendPost(
								"http://203.0.113.10:8090/icoachpad/appTrainManage/manuallyTriggeredProject",
								requestParams);

						if (MyUtils.isNotBlank(response)) {
							
							JSONObject parseObject = JSONObject.parseObject(response);
							
							// getBooleanValue yields false when the success key is missing, so
							// such replies take the failure branch and speak msg.
							boolean success = parseObject.getBooleanValue("success");
							
							if (MyUtils.isNotBlank(success) && success) {
								// Set on the pool thread before the indicator update, so a further
								// click is refused as soon as the server has accepted this one.
								dqxm = xmdm;
								PrintConsole.printConsole("已发送[" + xmdm + "]项目开始请求");
								
								// 指示灯须在主线程修改
								mainiCoachPad.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Views may only change on the UI thread; updateRgcfxmZt
										// re-checks isDestroy because the activity may close
										// before this runs.
										updateRgcfxmZt(xmdm);
									}
								});
								
							} else {
								// The server's msg is spoken as is; dqxm stays unchanged, so
								// another item may be tried.
								String msg = parseObject.getString("msg");
								baiDuTTsPlayer.speak(msg);
								PrintConsole.printConsole(msg);
							}
							
						} else {
							baiDuTTsPlayer.speak("请求失败，服务器维护中，请稍后尝试");
							PrintConsole.printConsole("请求失败,服务器维护中，请稍后尝试");
						}

					} else {
						// Any network state other than 1, 3 or 4 ends here without contacting the
						// server.
						baiDuTTsPlayer.speak("请求失败，当前无网络服务");
						PrintConsole.printConsole("请求失败,当前无网络服务");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 修改人工触发项目指示灯状态
	 */
	private void updateRgcfxmZt(String xmdm) {
		
		// Runs on the UI thread after a successful start, and is skipped if the activity was
		// destroyed in the meantime.
		if (MyUtils.isDestroy(mainiCoachPad)) {
			return;
		}
		
		// 取项目代码前五位
		String rgcfxm = xmdm.substring(0, 5);
		// xmdm must have at least five characters; e.g. "41300_RG" gives "41300". The prefix is
		// stored before the switch, so a code that matches no case is still recorded and blocks
		// later requests.
		SPUtil.putString(mainiCoachPad, "rgcfxmmc", rgcfxm);
		
		// A matching case sets that item's atri_*_zt flag to "true" and shows its image; an
		// unmatched code changes no indicator.
		switch (rgcfxm) {
		
			// 直线行驶
		case Conts.B3_KM3_XMDM:
			
			SPUtil.putString(mainiCoachPad, "atri_zxxs_zt", "true");
			mainiCoachPad.atri_img_zxxs.setImageResource(R.drawable.atri_img_zxxs);
			
			break;

			// 加减档
		case Conts.B4_KM3_XMDM:
			
			SPUtil.putString(mainiCoachPad, "atri_jjd_zt", "true");
			mainiCoachPad.atri_img_jjd.setImageResource(R.drawable.atri_img_jjd);
			
			break;

			// 靠边停车
		case Conts.B6_KM3_XMDM:
			
			SPUtil.putString(mainiCoachPad, "atri_kbtc_zt", "true");
			mainiCoachPad.atri_img_kbtc.setImageResource(R.drawable.atri_img_kbtc);

			break;

			// 变更车道
		case Conts.B5_KM3_XMDM:
			
			SPUtil.putString(mainiCoachPad, "atri_bgcd_zt", "true");
			mainiCoachPad.atri_img_bgcd.setImageResource(R.drawable.atri_img_bgcd);
			
			break;

			// 会车
		case Conts.B13_KM3_XMDM:
			
			SPUtil.putString(mainiCoachPad, "atri_hc_zt", "true");
			mainiCoachPad.atri_img_hc.setImageResource(R.drawable.atri_img_hc);

			break;

			// 超车
		case Conts.B14_KM3_XMDM:
			
			SPUtil.putString(mainiCoachPad, "atri_cc_zt", "true");
			mainiCoachPad.atri_img_cc.setImageResource(R.drawable.atri_img_cc);
			
			break;

		}
		
	}


	/**
	 * 项目结束
	 */
	public static void endOfProject() {
		// Only clears the in-memory code; the rgcfxmmc preference and the indicator flags are left
		// as they are.
		dqxm = null;
	}


	/**
	 * Queues a request with sczbzt=1 to the same endpoint sendMndgReq uses. It repeats the binding
	 * and login checks but skips the in-progress item checks, and a successful reply is silent.
	 */
	public void sendSczbReq() {
		
		// 在线程池中发送请求
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {
				try {

					if (MyUtils.isDestroy(mainiCoachPad)) {
						return;
					}
					
					JSONObject bindDeviceJson = SysCache.getBindDeviceJson();
					
					String czzdsbsbm = bindDeviceJson.getString("czzdsbsbm");
					 
					
					String hphm = bindDeviceJson.getString("hphm");
					String appToken = SysCache.getUserCacheJson().getString("appToken");
					
					if (MyUtils.isBlank(hphm)) {
						baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
						PrintConsole.printConsole("请求失败,请先绑定车辆");
						return;
					} else if (MyUtils.isBlank(czzdsbsbm)) {
						baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
						PrintConsole.printConsole("请求失败,请先绑定车辆");
						return;
					} else if (MyUtils.isBlank(appToken)) {
						baiDuTTsPlayer.speak("请求失败，当前终端未登录");
						PrintConsole.printConsole("请求失败,当前终端未登录");
						return;
					}
					
					// 车载终端设备识别码
					String requestParams = "czzdsbsbm=" + czzdsbsbm + "&sczbzt=1"
							+ "&appToken=" + appToken;

					// 仅在网络状态为 1、3、4 时发送请求
					if (IntenetUtil.getNetworkState(mainiCoachPad) == 1
							|| IntenetUtil.getNetworkState(mainiCoachPad) == 4
							|| IntenetUtil.getNetworkState(mainiCoachPad) == 3) {

						String response = HttpRequest.sendPost(
								"http://203.0.113.10:8090/icoachpad/appTrainManage/manuallyTriggeredMndg",
								requestParams);

						// Any non-blank reply hides sczbks_layout, even a refusal; the hide is
						// posted to the view so it runs on the UI thread.
						if (MyUtils.isNotBlank(response)) {
							
							mainiCoachPad.sczbks_layout.post(new Runnable() {
								@Override
								public void run() {
									mainiCoachPad.sczbks_layout.setVisibility(View.GONE);
								}
							});
							
							JSONObject parseObject = JSONObject.parseObject(response);
							
							boolean success = parseObject.getBooleanValue("success");
							
							// Only failures are announced; success leaves no console entry.
							if (!success) {
								String msg = parseObject.getString("msg");
								baiDuTTsPlayer.speak(msg);
								PrintConsole.printConsole(msg);
							}
							
						} else {
							baiDuTTsPlayer.speak("请求失败，服务器维护中，请稍后尝试");
							PrintConsole.printConsole("请求失败,服务器维护中，请稍后尝试");
						}

					} else {
						baiDuTTsPlayer.speak("请求失败，当前无网络服务");
						PrintConsole.printConsole("请求失败,当前无网络服务");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		
	}


	/**
	 * Same flow as sendSczbReq, but sends mndgzt=1 and hides mndgks_layout instead.
	 */
	public void sendMndgReq() {
		
		// 在线程池中发送请求
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {
				try {

					if (MyUtils.isDestroy(mainiCoachPad)) {
						return;
					}
					
					JSONObject bindDeviceJson = SysCache.getBindDeviceJson();
					String czzdsbsbm = bindDeviceJson.getString("czzdsbsbm");
					
					String hphm = bindDeviceJson.getString("hphm");
					String appToken = SysCache.getUserCacheJson().getString("appToken");
					
					if (MyUtils.isBlank(hphm)) {
						baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
						PrintConsole.printConsole("请求失败,请先绑定车辆");
						return;
					} else if (MyUtils.isBlank(czzdsbsbm)) {
						baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
						PrintConsole.printConsole("请求失败,请先绑定车辆");
						return;
					} else if (MyUtils.isBlank(appToken)) {
						baiDuTTsPlayer.speak("请求失败，当前终端未登录");
						PrintConsole.printConsole("请求失败,当前终端未登录");
						return;
					}
					
					// 车载终端设备识别码
					String requestParams = "czzdsbsbm=" + czzdsbsbm + "&mndgzt=1"
							+ "&appToken=" + appToken;

					// 仅在网络状态为 1、3、4 时发送请求
					if (IntenetUtil.getNetworkState(mainiCoachPad) == 1
							|| IntenetUtil.getNetworkState(mainiCoachPad) == 4
							|| IntenetUtil.getNetworkState(mainiCoachPad) == 3) {

						String response = HttpRequest.sendPost(
								"http://203.0.113.10:8090/icoachpad/appTrainManage/manuallyTriggeredMndg",
								requestParams);

						if (MyUtils.isNotBlank(response)) {
							
							// Hidden before success is known, so the layout disappears even when
							// the server refuses the request.
							mainiCoachPad.mndgks_layout.post(new Runnable() {
								@Override
								public void run() {
									mainiCoachPad.mndgks_layout.setVisibility(View.GONE);
								}
							});
							
							JSONObject parseObject = JSONObject.parseObject(response);
							
							boolean success = parseObject.getBooleanValue("success");
							
							if (!success) {
								String msg = parseObject.getString("msg");
								baiDuTTsPlayer.speak(msg);
								PrintConsole.printConsole(msg);
							}
							
						} else {
							baiDuTTsPlayer.speak("请求失败，服务器维护中，请稍后尝试");
							PrintConsole.printConsole("请求失败,服务器维护中，请稍后尝试");
						}

					} else {
						baiDuTTsPlayer.speak("请求失败，当前无网络服务");
						PrintConsole.printConsole("请求失败,当前无网络服务");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		
	}
}
