/*
 * Holds process-wide state in static fields: the user, bound-device and app-initialisation JSON
 * objects, the current CURRENT_XLCDDDH code and the selected XlcVO. The list and map getters copy
 * parts of bindDeviceJson or initAppJson into plain collections. Each returns null when its source
 * object or key is blank, and on a conversion error it logs the error and returns whatever it had
 * built so far. The clear methods blank persisted values through SPUtil, and clearAllSysCache also
 * drops the in-memory JSON. Nothing is synchronized, and the JSON fields are public, so callers
 * may assign them directly.
 */
package tech.talbenor.farmework.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.talbenor.modules.set.XlcVO;
import tech.talbenor.modules.user.UserLoginStatus;
import tech.talbenor.modules.xlkz.domain.IrcDrillVoiceLibaryScheam;
import tech.talbenor.modules.xlkz.utils.VoiceQueueUtils;

/**
 * 系统缓存
 * */
public class SysCache {
	/**
	 * This is filled elsewhere, and here it is only set to null by clearAllSysCache.
	 */
	public static  JSONObject userCacheJson; //用户缓存
	public static  JSONObject bindDeviceJson;//设备绑定缓存
	public static  JSONObject initAppJson;   //初始化缓存

	/**
	 * This starts at a fixed code and changes only through setCurrentXlcdddh, since none of the
	 * clear methods reset it.
	 */
	private static String CURRENT_XLCDDDH = "GZ_BJ_QXHYJX"; // 当前练车场地大队号
	private static XlcVO SELECTED_SCHEMA; // 缓存选择的车型

	/**
	 * Copies the "xlfas" array of bindDeviceJson into a new list in array order; an exception
	 * inside the loop returns the partly filled list rather than null.
	 */
	public static List<JSONObject> getXlfas(){
		List<JSONObject> xlfas = null;
		try{
			if(MyUtils.isBlank(bindDeviceJson)) return null;
			JSONArray jfas = bindDeviceJson.getJSONArray("xlfas");
			if(MyUtils.isNotBlank(jfas)){
				xlfas = new ArrayList<JSONObject>();
				for (int i = 0; i < jfas.size(); i++) {
					xlfas.add(jfas.getJSONObject(i));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			MyUtils.print("训练方案转换发生严重错误");
		}
		return xlfas;
	}

	/**获取预约服务套餐*/
	public static List<JSONObject> getyyfftcs(){
		// This has the same shape as getXlfas but reads the "tcs" array.
		List<JSONObject> tcs = null;
		try{
			if(MyUtils.isBlank(bindDeviceJson)) return null;
			JSONArray tc = bindDeviceJson.getJSONArray("tcs");
			if(MyUtils.isNotBlank(tc)){
				tcs = new ArrayList<JSONObject>();
				for (int i = 0; i < tc.size(); i++) {
					tcs.add(tc.getJSONObject(i));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			MyUtils.print("预约付费套餐转换发生严重错误");
		}
		return tcs;
	}

	public static Map<String,IrcDrillVoiceLibaryScheam> getVoiceLibrary(){
		Map<String,IrcDrillVoiceLibaryScheam> ivls = null;
		try{
			if(MyUtils.isBlank(bindDeviceJson)) return null;
			// Each key of the "yyk" object is mapped to an IrcDrillVoiceLibaryScheam bound by
			// fastjson, and the original keys are kept.
			JSONObject ivl = bindDeviceJson.getJSONObject("yyk");
			if(MyUtils.isNotBlank(ivl)){
				ivls = new HashMap<String,IrcDrillVoiceLibaryScheam>();
				for (String xlfajd : ivl.keySet()) {
					IrcDrillVoiceLibaryScheam ivlb = ivl.getObject(xlfajd, IrcDrillVoiceLibaryScheam.class);
					ivls.put(xlfajd, ivlb);;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			MyUtils.print("语音库转化异常");
		}
		return ivls;
	}

	/**获取项目代码转化map*/
	public static Map<String,JSONObject> getXmdmMap(){
		Map<String,JSONObject> xmdm = null;
		try{
			if(MyUtils.isBlank(initAppJson)) return null;
			JSONObject xmdmMap = initAppJson.getJSONObject("xmdmMap");
			if(MyUtils.isNotBlank(xmdmMap)){
				xmdm = new HashMap<String,JSONObject>();
				for (String key : xmdmMap.keySet()) {
					// Each value is read as a string and then parsed again, so it may be stored as
					// a nested object or as JSON text; a value that is not object JSON throws and
					// leaves the map partly filled.
					xmdm.put(key, JSONObject.parseObject(xmdmMap.getString(key)));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			MyUtils.print("项目代码转化异常");
		}
		return xmdm;
	}

	public static JSONObject getUserCacheJson()  {return  userCacheJson;}

	public static JSONObject getBindDeviceJson (){return  bindDeviceJson;}

    public static JSONObject getInitAppJson(){return initAppJson;}
   
   /**
    * 清除所有系统缓存
   * 
    */
	public static void clearAllSysCache(Context ctx){
		// Removes the saved login and all three in-memory JSON caches and resets the voice-queue
		// and login flags; the current code and the selected schema keep their values.
		try{
			MyUtils.print("清空缓存.....");
			SPUtil.putString(ctx, "loginCache", "");
			VoiceQueueUtils.voiceQueueFlag  = false;  //语音合成队列
			UserLoginStatus.loginStatusFlag = false;  //用户登录状态
			initAppJson = null;
			userCacheJson = null;
			bindDeviceJson = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 清除设备信息
	 * 
	 * @param ctx
	 */
	public static void clearVehCache(Context ctx){
		// Blanks the device-binding, init-data, version and state entries in preferences and then
		// deletes the directory at Conts.FILE_SAVE_BASE_PATH; the in-memory caches are left alone.
		try{
			SPUtil.putString(ctx, "bindDecive", "");
			SPUtil.putString(ctx, "initAppData", "");
			SPUtil.putString(ctx, "bindDecive", "");
			SPUtil.putString(ctx, "dqxlfadh", "");
			SPUtil.putString(ctx, "savePath", "");
	         
			SPUtil.putString(ctx, "yykbbh", "");
			SPUtil.putString(ctx, "dzdtbbh", "");
			SPUtil.putString(ctx, "bindDecive", "");
			SPUtil.putString(ctx, "dqxlfadh", "");
			SPUtil.putString(ctx, "savePath", "");
           
			SPUtil.putString(ctx, "rgcfxmmc", "");
			SPUtil.putString(ctx, "rgcfxmZt", "");
			
			SPUtil.putString(ctx, "atri_cc_state", "");
			SPUtil.putString(ctx, "atri_hc_state", "");
			SPUtil.putString(ctx, "atri_kbtc_state", "");
			SPUtil.putString(ctx, "atri_zxxs_state", "");
			SPUtil.putString(ctx, "atri_bgcd_state", "");
			
			SPUtil.putString(ctx, "atri_bgcd_zt", "");
			SPUtil.putString(ctx, "atri_zxxs_zt", "");
			SPUtil.putString(ctx, "atri_kbtc_zt", "");
			SPUtil.putString(ctx, "atri_hc_zt",   "");
			SPUtil.putString(ctx, "atri_cc_zt",   "");

			// This runs after the preferences are blanked, so if the deletion throws, those keys
			// are already empty.
			MyUtils.deleteDirectory(Conts.FILE_SAVE_BASE_PATH);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空用户缓存
	 * @param ctx
	 */
	public static void clearUserCache(Context ctx){
		try{
			// Only the persisted login and init data are cleared; userCacheJson and initAppJson
			// keep their values until clearAllSysCache runs.
			SPUtil.putString(ctx, "loginCache", "");
			SPUtil.putString(ctx, "initAppData", "");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static String getYxsjd(Context ctx){
		// Falls back to the range 08:00-22:00 when nothing has been saved.
		return SPUtil.getString(ctx, "yxsjd", "08:00-22:00");
	}

	public static String teachingVoiceStatus(Context ctx){
		// A missing value means judging-voice mode, YYBF_PPMS ("1").
		return SPUtil.getString(ctx, "teachingVoiceStatus", Conts.YYBF_PPMS);
	}

	/**
	 * 获取当前大队号
	 */
	public static String getCurrentXlcdddh() {
		return CURRENT_XLCDDDH;
	}

	/**
	 * 设置当前大队号
	 */
	public static void setCurrentXlcdddh(String dddh) {
		CURRENT_XLCDDDH = dddh;
	}

	/**
	 * 获取已选择车型
	 */
	public static XlcVO getSelectedSchema() {
		return SELECTED_SCHEMA;
	}

	/**
	 * 设置已选择车型
	 */
	public static void setSelectedSchema(XlcVO schema) {
		SELECTED_SCHEMA = schema;
	}

	public static void clearStaticCache() {
	}
}
