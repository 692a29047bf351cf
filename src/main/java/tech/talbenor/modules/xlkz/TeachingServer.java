/*
 * Plays teaching voice prompts and matching videos on the training screen, and reports
 * speech-recognition text to the server. The constructor wires the activity's video surface,
 * replay button and animated replay image to a VideoUtils player. playTeachingContext filters an
 * incoming JSON prompt by the teaching mode cached in SysCache and by the prompt's level. It
 * queues the voice through TeachingVoiceUtils and, when the prompt enables video, shows its
 * caption and calls playTeachVideo. Playback hides the replay controls and the VideoUtils stop
 * callback restores them; subAiuiCont posts text on a pool thread.
 */
package tech.talbenor.modules.xlkz;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.net.URLEncoder;

import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.farmework.utils.VideoUtils;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.modules.customview.CustomeDilaogJxyynr;
import tech.talbenor.modules.download.ICallback;
import tech.talbenor.modules.xlkz.utils.TeachingVoiceUtils;

/**
 * 描述: 教学设置
 */

public class TeachingServer {

    private Context context;
    private MainiCoachPad mainiCoachPad;
    private TeachingVoiceUtils teachingVoiceUtils;
    private String[] wjghfnr = null;
    private SurfaceView surfaceView;
    private Button video_replay;
    private ImageView replay_img;
    private VideoUtils videoUtils;

    /**
     * The context must be the MainiCoachPad activity, since it is cast directly, and its current
     * layout must contain video1, video_replay and replay_img_gif, or these fields end up null.
     */
    public TeachingServer(Context context) {
        this.context = context;
        this.mainiCoachPad = (MainiCoachPad) this.context;
        this.teachingVoiceUtils = new TeachingVoiceUtils(context);
        this.surfaceView = (SurfaceView) mainiCoachPad.findViewById(R.id.video1);
        this.video_replay = (Button) mainiCoachPad.findViewById(R.id.video_replay);
        this.replay_img = (ImageView) this.mainiCoachPad.findViewById(R.id.replay_img_gif);
        this.videoUtils = new VideoUtils(this.mainiCoachPad, surfaceView);

        mainiCoachPad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(mainiCoachPad).load(R.drawable.replay_bg_gif).into(replay_img);
            }
        });

        // Replay swaps the replay controls for the video surface, calls playerVideo with null
        // instead of a file name, and registers a stop callback that brings the controls back. The
        // isDestroy checks keep these view changes from running once the activity is gone.
        video_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainiCoachPad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!MyUtils.isDestroy(mainiCoachPad)) {
                            surfaceView.setVisibility(View.VISIBLE);
                            video_replay.setVisibility(View.GONE);
                            replay_img.setVisibility(View.GONE);
                        }
                    }
                });
                videoUtils.playerVideo(null);
                videoUtils.monitoringStop(new ICallback() {
                    @Override
                    public void callBack() {
                        mainiCoachPad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!MyUtils.isDestroy(mainiCoachPad)) {
                                    video_replay.setVisibility(View.VISIBLE);
                                    replay_img.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 播放教学内容
     *
     * @param jxyynr
     */
    public void playTeachingContext(String jxyynr) {
        // Nothing plays unless the prompt parses, has no ppjg value, has a voice type other than
        // Conts.YYLB_KZZL, and the cached mode is the full, beginner or advanced mode.
        String jxtsyytsNo = SysCache.teachingVoiceStatus(context);
        MyUtils.print("教学语音: " + jxtsyytsNo + "------------------" + jxyynr);
        JSONObject jsonObject = JSONObject.parseObject(jxyynr);
        if (MyUtils.isNotBlank(jsonObject)) {
            Boolean ppjg = jsonObject.getBoolean("ppjg");
            if (MyUtils.isBlank(ppjg)) {
                String yynr = jsonObject.getString("yynr");// 语音内容
                String jxwznr = jsonObject.getString("jxwznr");// 教学文字内容
                String yylb = jsonObject.getString("yylb");// 语音类别
                String wjmc = jsonObject.getString("wjmc");// 文件名称
                String yyldms = jsonObject.getString("yyldms");// 语音列队模式
                String jxjb = jsonObject.getString("jxjb");// 教学级别 1:初级 2:高级
                String sfqyjxsp = jsonObject.getString("sfqyjxsp");// 是否启用教学视频 0:不启用 1:启用
                String jxspwjm = jsonObject.getString("jxspwjm");// 教学视频文件名
                MyUtils.print("教学语音: --------------------->" + yylb);
                if (!Conts.YYLB_KZZL.equals(yylb) && (Conts.YYBF_QBMS.equals(jxtsyytsNo) || Conts.YYBF_CJJX.equals(jxtsyytsNo) || Conts.YYBF_GJJX.equals(jxtsyytsNo))) {
                    // Beginner mode accepts only jxjb equal to Conts.JXJB_CJJX, advanced mode only
                    // Conts.JXJB_GJJX, and full mode accepts every level; for example an
                    // advanced-level prompt in beginner mode leaves the flag false and is dropped.
                    boolean playVideoFlag = false;
                    if (Conts.YYBF_CJJX.equals(jxtsyytsNo)) {// 初级
                        if (Conts.JXJB_CJJX.equals(jxjb)) {// 初级都播放
                            playVideoFlag = true;
                            MyUtils.print("初级教学模式");
                        }
                    } else if (Conts.YYBF_GJJX.equals(jxtsyytsNo)) {// 高级
                        if (Conts.JXJB_GJJX.equals(jxjb)) {//只有高级播放
                            playVideoFlag = true;
                            MyUtils.print("高级教学模式");
                        }
                    } else if (Conts.YYBF_QBMS.equals(jxtsyytsNo)) {// 全部
                        playVideoFlag = true;
                        MyUtils.print("全部模式");
                    }
                    // The flag gates the voice as well as the video, so a filtered prompt is
                    // neither spoken nor shown.
                    if (playVideoFlag) {
                        teachingVoiceUtils.addTrainProVoice(wjmc, yynr, yyldms);
                        // Video also needs sfqyjxsp to be exactly "1" and a live activity; the
                        // caption is shown before playback and hidden by the stop callback in
                        // playTeachVideo.
                        if ("1".equals(sfqyjxsp)) {// 启用播放
                            if (!MyUtils.isDestroy(mainiCoachPad)) {
                                mainiCoachPad.jxyynrToastShow(jxwznr, CustomeDilaogJxyynr.BLACK_COLOR);
                                playTeachVideo(jxspwjm);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 播放教学视频
     *
     * @param videoName
     */
    public void playTeachVideo(final String videoName) {
        // Plays a file from the tvideo folder under the VideoUtils root directory; for example a
        // name a.mp4 becomes root + "/tvideo/a.mp4". A missing file is only logged, and the
        // surface and replay controls are left as they were.
        if (!MyUtils.isDestroy(mainiCoachPad)) {
            String videoUrl = videoUtils.getRootDir() + "/tvideo/" + videoName;
            Boolean fileExists = MyUtils.fileIsExists(videoUrl);
            if (fileExists) {
                MyUtils.print("教学语音:文件存在");
                mainiCoachPad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        surfaceView.setVisibility(View.VISIBLE);
                        video_replay.setVisibility(View.GONE);
                        replay_img.setVisibility(View.GONE);
                    }
                });
                videoUtils.playerVideo(videoName);
                videoUtils.monitoringStop(new ICallback() {
                    @Override
                    public void callBack() {
                        mainiCoachPad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                video_replay.setVisibility(View.VISIBLE);
                                replay_img.setVisibility(View.VISIBLE);
                            }
                        });
                        // Hides the caption shown by playTeachingContext once the video stops.
                        mainiCoachPad.jxyynrToastHide();
                    }
                });
                mainiCoachPad.printConsole.printConsole("播放教学视频[" + videoName + "]");
            } else {
                mainiCoachPad.printConsole.printConsole("教学视频[" + videoName + "]文件不存在");
                MyUtils.print("教学语音:文件不存在");

            }
        }
    }

    /**
     * 提交aiui识别内容
     *
     * @param aiuicont
     */
    public void subAiuiCont(final String aiuicont) {
        // Runs on a pool thread and drops the text without any message when the network state is
        // not 1, 4 or 3. The text is URL-encoded as UTF-8, so characters such as & or = cannot
        // split the form body. A blank response prints the maintenance message, and any exception
        // is only printed.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //无可用的网络
                    if (IntenetUtil.getNetworkState(mainiCoachPad) != 1
                            && IntenetUtil.getNetworkState(mainiCoachPad) != 4
                            && IntenetUtil.getNetworkState(mainiCoachPad) != 3) {
                    } else {
                        JSONObject deviceJson = SysCache.getBindDeviceJson();
                        String czzdsbsbm = deviceJson.getString("czzdsbsbm");// 设备识别码
                        String sendParam = "czzdsbsbm=" + czzdsbsbm + "&aiuicont=" + URLEncoder.encode(aiuicont, "UTF-8");

                        String result = HttpRequest.sendPost("http://203.0.113.1:8090/icoachpad/xlzd/subAiuiCont", sendParam);
                        if (MyUtils.isNotBlank(result)) {
                            JSONObject res = JSONObject.parseObject(result);
                            Boolean success = res.getBooleanValue("success");
                        } else {
                            mainiCoachPad.printConsole.printConsole("请求失败，服务器维护中，请稍后尝试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
