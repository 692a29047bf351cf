/*
 * Binds this terminal's device identifier to the server. The constructor stores the context,
 * identifier and token, and binding posts them as form parameters. When the reply's success flag
 * is true, binding caches the raw reply in shared preferences. It then hands the parsed reply, or
 * null for a blank one, to the IBoundVehicle callback on the calling thread.
 */
package tech.talbenor.modules.vehutil;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;

public class BoundVehicle {
	
	private Context context;
	private String czzdsbsbm;
	private String appToken;

	
	/**
	 * 构造方法
	 * @param context
	 * @param czzdsbsbm
	 * @param appToken
	 */
    public BoundVehicle(Context context,String czzdsbsbm,String appToken) {
    	this.context = context;
    	this.czzdsbsbm = czzdsbsbm;
    	this.appToken = appToken;
    }
    
	/**
	 * 发送设备识别码进行绑定，成功时缓存返回结果
	 */
	public void binding(final IBoundVehicle iBoundVehicle) {
		
		String requestParams = "zdlx=1"
				+ "&sbsbm=" + czzdsbsbm // 	设备识别码
				+ "&appToken=" + appToken // 缓存token
		;
		String response = HttpRequest.sendPost("http://203.0.113.10:8090/icoachpad/appTrainManage/sendDeviceCode",
				requestParams);
		
		
		if (MyUtils.isNotBlank(response)) {
			JSONObject parseObject = JSONObject.parseObject(response);
			
			if (parseObject.getBooleanValue("success")) {
				SPUtil.putString(context,"bindDecive",response);
			}
			// The callback runs even when success is false, so callers must check the flag
			// themselves.
			iBoundVehicle.getResult(parseObject);
		}else {
			iBoundVehicle.getResult(null);
		}
		
	}

	
}
