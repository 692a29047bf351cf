/*
 * Runs the voice command loop for the main pad page. run builds a chain of handlers for recognized
 * text, then creates an Android SpeechRecognizer on the UI thread. Its listener starts listening
 * again after every result, and one second after every error, until the page is finishing or
 * destroyed. Each recognized sentence is tried in order against a training scheme name from xlfas,
 * a training site short name from cached preferences, and a six-digit device code. A sentence none
 * of them claims goes to the teaching server, and a matched site or code opens the settings page
 * and ends the loop.
 */
package tech.talbenor.modules.aivoice;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.MP3Player;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.modules.set.XlcVO;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.talbenor4pad.SetingActivity;

/**
 * 语音交互模块
 */
public class AIUIVoice implements Runnable {

    /**
     * Training schemes matched by their xlfamc name as a substring of the sentence; a scheme's
     * index in this list also selects its view id.
     */
    public static List<JSONObject> xlfas = new ArrayList<>();

    //唤醒应答语音
    private static final String[] HX_HD = {Conts.XK_HX_HD_EN, Conts.XK_HX_HD_EN2, Conts.XK_HX_HD_WOZAI,
            Conts.XK_HX_HD_WOZAITING, Conts.XK_HX_HD_XIAOKUZAINE};

    private MainiCoachPad mainiCoachPad;
    private String aiuiAppid;
    private String aiuiApikey;
    private String wakeupAppid;
    private SpeechRecognizer speechRecognizer;
    private MP3Player mp3Player = new MP3Player();
    //识别内容处理链：训练方案 -> 训练场地 -> 设备识别码 -> 服务器
    private Handler handler;

    public AIUIVoice(MainiCoachPad mainiCoachPad, String aiuiAppid, String aiuiApikey, String wakeupAppid) {
        this.mainiCoachPad = mainiCoachPad;
        this.aiuiAppid = aiuiAppid;
        this.aiuiApikey = aiuiApikey;
        this.wakeupAppid = wakeupAppid;
    }

    @Override
    public void run() {
        // The first match wins, so a sentence that contains two scheme names picks the one that
        // comes earlier in xlfas.
        Handler xlfaHandler = new Link() {
            @Override
            public void handlerRequest(String request) {
                for (int i = 0; i < xlfas.size(); i++) {
                    if (request.contains(xlfas.get(i).getString("xlfamc"))) {
                        // 与点选训练方案相同：打开方案弹窗并点击该方案（训练中弹窗不打开）
                        mainiCoachPad.findViewById(R.id.xlfaBtn).performClick();
                        // The scheme's view id is 2000 plus its index in xlfas, so the third
                        // scheme is looked up as 2002. If that view is not shown, the click is
                        // skipped, but the sentence is still consumed by the return that follows.
                        View xlfaView = mainiCoachPad.mi.xlview.findViewById(2000 + i);
                        if (xlfaView != null && xlfaView.isShown()) {
                            xlfaView.performClick();
                        }
                        return;
                    }
                }
                nextHandler.handlerRequest(request);
            }
        };
        Handler xlcHandler = new Link() {
            @Override
            public void handlerRequest(String request) {
                String xlcs = SPUtil.getString(mainiCoachPad, "xlcs", "");
                if (MyUtils.isNotBlank(xlcs)) {
                    // Sites are parsed from the xlcs preference as a JSON array of XlcVO; an empty
                    // preference passes the sentence straight to the next handler.
                    List<XlcVO> xlcVOS = JSONArray.parseArray(xlcs, XlcVO.class);
                    for (int i = 0; i < xlcVOS.size(); i++) {
                        // A blank jxjc is skipped because every sentence contains the empty
                        // string. The index of the first site whose jxjc appears in the sentence
                        // is passed to the settings page.
                        if (MyUtils.isNotBlank(xlcVOS.get(i).getJxjc()) && request.contains(xlcVOS.get(i).getJxjc())) {
                            openSetPage(i);
                            return;
                        }
                    }
                }
                nextHandler.handlerRequest(request);
            }
        };
        Handler sbsbmHandler = new Link() {
            @Override
            public void handlerRequest(String request) {
                // 设置页面只绑定大于572000的设备识别码
                Matcher matcher = Pattern.compile("\\d{6}").matcher(request);
                // Only the first run of six digits counts. For example, "572001" opens settings
                // with 572001, while "572000" or "123456" falls through. Digits inside a longer
                // number also match, so "1234567" is read as 123456.
                if (matcher.find() && Integer.parseInt(matcher.group()) > 572000) {
                    openSetPage(Integer.parseInt(matcher.group()));
                    return;
                }
                nextHandler.handlerRequest(request);
            }
        };
        Handler serverHandler = new Link() {
            @Override
            public void handlerRequest(String request) {
                // The last link never calls a next handler, so every sentence that reaches it
                // stops here.
                mainiCoachPad.teachingServer.subAiuiCont(request);
            }
        };
        // The order decides priority: a sentence that matches both a scheme name and a site name
        // opens the scheme.
        xlfaHandler.setNextHandler(xlcHandler);
        xlcHandler.setNextHandler(sbsbmHandler);
        sbsbmHandler.setNextHandler(serverHandler);
        handler = xlfaHandler;

        // 语音识别须在主线程创建和使用
        mainiCoachPad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(mainiCoachPad);
                speechRecognizer.setRecognitionListener(new RecognitionListener() {
                    @Override
                    public void onReadyForSpeech(Bundle params) {
                        // The wake reply plays only when the voice layout changes to visible, so
                        // later ready events in the same session only update the status text.
                        if (mainiCoachPad.voice_layout.getVisibility() != View.VISIBLE) {
                            mainiCoachPad.voice_layout.setVisibility(View.VISIBLE);
                            playWakeReply();
                        }
                        mainiCoachPad.voice_zt.setText("我在听，请说...");
                    }

                    @Override
                    public void onBeginningOfSpeech() {
                    }

                    @Override
                    public void onRmsChanged(float rmsdB) {
                    }

                    @Override
                    public void onBufferReceived(byte[] buffer) {
                    }

                    @Override
                    public void onEndOfSpeech() {
                        mainiCoachPad.voice_zt.setText("正在识别...");
                    }

                    @Override
                    public void onError(int error) {
                        MyUtils.print("语音识别错误[" + error + "]");
                        // 未听清时稍后继续聆听
                        mainiCoachPad.voice_layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Every error code leads to a retry, not only an unrecognized
                                // sentence; startListening then stops the loop once the page is
                                // finishing.
                                startListening();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onResults(Bundle results) {
                        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                        if (MyUtils.isNotBlank(texts)) {
                            mainiCoachPad.voice_listen.setText(texts.get(0));
                            handler.handlerRequest(texts.get(0));
                        }
                        // When a handler has called openSetPage, the page is already finishing, so
                        // isDestroy is true and the destroyed recognizer is not started again.
                        startListening();
                    }

                    @Override
                    public void onPartialResults(Bundle partialResults) {
                    }

                    @Override
                    public void onEvent(int eventType, Bundle params) {
                    }
                });
                startListening();
            }
        });
    }

    /**
     * 开始聆听，页面关闭后不再聆听
     */
    private void startListening() {
        if (!MyUtils.isDestroy(mainiCoachPad)) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
            speechRecognizer.startListening(intent);
        }
    }

    /**
     * 播放语音库中的唤醒应答语音
     */
    private void playWakeReply() {
        // One of the five wake replies is chosen at random and its file name is appended directly
        // to the saved voice-library path, so that path must end with a separator. If the file is
        // missing, nothing plays.
        String hdPath = SPUtil.getString(mainiCoachPad, "yykSavePath", "") + HX_HD[new Random().nextInt(HX_HD.length)];
        if (MyUtils.fileIsExists(hdPath)) {
            // init releases the previous reply's player first, so only one reply plays at a time.
            mp3Player.init(hdPath);
            mp3Player.play();
        }
    }

    /**
     * 打开设置页面：训练场地序号或设备识别码
     */
    private void openSetPage(int jxjc) {
        speechRecognizer.destroy();
        // NEW_TASK together with CLEAR_TASK starts the settings page in a cleared task, and the
        // current page then finishes.
        Intent intent = new Intent(mainiCoachPad, SetingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Conts.AIUI_VOICE_JXJC, jxjc);
        mainiCoachPad.startActivity(intent);
        mainiCoachPad.finish();
    }

    /**
     * 处理链的一环
     */
    private abstract static class Link implements Handler {
        /**
         * run sets this before recognition starts, so every link that falls through has a
         * successor.
         */
        protected Handler nextHandler;

        @Override
        public void setNextHandler(Handler nextHandler) {
            this.nextHandler = nextHandler;
        }
    }
}
