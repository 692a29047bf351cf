package tech.talbenor.modules.aivoice;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tech.talbenor.talbenor4pad.MainiCoachPad;

/**
 * 语音交互模块
 */
public class AIUIVoice implements Runnable {

    public static List<JSONObject> xlfas = new ArrayList<>();

    private MainiCoachPad mainiCoachPad;
    private String aiuiAppid;
    private String aiuiApikey;
    private String wakeupAppid;

    public AIUIVoice(MainiCoachPad mainiCoachPad, String aiuiAppid, String aiuiApikey, String wakeupAppid) {
        this.mainiCoachPad = mainiCoachPad;
        this.aiuiAppid = aiuiAppid;
        this.aiuiApikey = aiuiApikey;
        this.wakeupAppid = wakeupAppid;
    }

    @Override
    public void run() {
    }
}
