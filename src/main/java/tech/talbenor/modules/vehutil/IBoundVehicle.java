/*
 * Callback that receives BoundVehicle's parsed bind reply, or null when the server returned
 * nothing.
 */
package tech.talbenor.modules.vehutil;

import com.alibaba.fastjson.JSONObject;

public interface IBoundVehicle {
	void getResult(JSONObject js);
}
