/*
 * Runs a training session: it checks and posts start and stop requests, follows the session
 * through heartbeat and process messages, queues spoken prompts, and drives the departure-code
 * keypad and pay-later bill popups. A click or hardware signal reaches execution(), which either
 * goes through checkDepartureCode, where the bound device's sfsf mode picks a payment path before
 * startTrain, or asks for confirmation and calls stopTrain. The static trainStatus is the shared
 * state: heartbeats set XL_ZT_KS, a successful stop sets XL_ZT_ZBJS, and initStyle returns it to
 * XL_ZT_ZBKS on heartbeat expiry, exam end or the 15-second start watchdog. Construct it first,
 * because the constructor builds and wires the popups.
 */
package tech.talbenor.modules.xlkz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hb.dialog.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpirationListener;
import net.jodah.expiringmap.ExpirationPolicy;
import net.jodah.expiringmap.ExpiringMap;

import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyToastThread;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.CodeView;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.modules.console.PrintConsole;
import tech.talbenor.modules.main.DrillInfo;
import tech.talbenor.modules.main.MainInfo;
import tech.talbenor.modules.xlkz.domain.DrillProcVO;
import tech.talbenor.modules.xlkz.domain.VehHearbeatVO;
import tech.talbenor.modules.xlkz.utils.VoiceQueueUtils;
import tech.talbenor.modules.xlkz.utils.YffQRCodeServer;

/**
 * Work is split across the caller's thread, ThreadPoolUtil workers, plain threads and the UI
 * thread; most view changes are routed back through runOnUiThread or View.post, and the static
 * fields below carry departure-code and payment-polling state between those threads.
 */
public class TrainingControlServer {

    private Context context;

    private BaiDuTTsPlayer baiDuTTsPlayer;

    private MainiCoachPad mainiCoachPad;
    /**
     * True while no start or stop request is in flight. startTrain and stopTrain clear it and
     * restore it in their finally blocks, and the pay-later branch of checkDepartureCode also
     * restores it. execution() refuses clicks while it is false.
     */
    boolean flag=true;
    private PrintConsole printConsole;
    private int densityDpi;
    private int screenWidth;
    private VoiceQueueUtils voiceQueueUtils;


    /**
     * Receives heartbeat data (setMainInfo), process and deduction data and spoken texts for the
     * main screen. playTrainPro resets its dqcj to 100 before handling each message.
     */
    private DrillInfo drillInfo;

    /**
     * 训练状态
     * 0  未训练、未初始化
     * 1  训练中
     */
    public static String trainStatus = Conts.XL_ZT_ZBKS;




    /**
     * Holds at most one heartbeat, under the key "KEY_XTB". Under the CREATED policy an entry
     * expires three seconds after it is stored, and expiry fires the listener registered in the
     * constructor, which puts the screen back into the idle state.
     */
    public ExpiringMap<String, VehHearbeatVO> expiringMap = ExpiringMap.builder()
            .maxSize(1)
            .expiration(3, TimeUnit.SECONDS)
            .variableExpiration()
            .expirationPolicy(ExpirationPolicy.CREATED)
            .build();

    /**
     * The context must be the MainiCoachPad activity, because it is cast to that type, and the
     * activity's printConsole must already be set. The popup views are built here, so every method
     * that shows or fills a popup depends on this constructor having finished.
     */
    public TrainingControlServer(Context context) {
        this.context = context;

        // Any other Context type makes this cast throw ClassCastException, and no instance is
        // created.
        mainiCoachPad = (MainiCoachPad) this.context;

        printConsole = mainiCoachPad.printConsole;


        baiDuTTsPlayer = BaiDuTTsPlayer.getI();

        baiDuTTsPlayer.init(context);

        densityDpi = mainiCoachPad.getResources().getDisplayMetrics().densityDpi;

        screenWidth = mainiCoachPad.getResources().getDisplayMetrics().widthPixels;

        // Expiry calls initStyle. initStyle sets trainStatus at once and posts the button image
        // change to the UI thread, so it does not matter which thread ExpiringMap runs the
        // listener on.
        expiringMap.addExpirationListener(new ExpirationListener<String, VehHearbeatVO>() {
            @Override
            public void expired(String key, VehHearbeatVO value) {
                /**
                 * 心跳预过期时默认初始化状态
                 */
                initStyle();

                MyUtils.print("心跳包数据已过期");
                printConsole.printConsole("心跳包数据已过期");
            }
        });


        // 语音队列
        voiceQueueUtils = new VoiceQueueUtils(context,printConsole);

        //主心跳信息
        drillInfo = new DrillInfo((MainiCoachPad) this.context);

        /*---------------------- 弹框初始值计算 ---------------------*/
        sjfcmDig_width = (int) (screenWidth / 2.56);
        // Both popups are sized from the screen width alone. At 1280 px the keypad popup is
        // 1280/2.56 = 500 wide and 1280/(128/42.0) = 420 high. The bill popup is 1280/(1280/700.0)
        // = 700 wide and 500 high.
        sjfcmDig_height = (int) (screenWidth / (128 / 42.0));
        hffzdDig_width = (int) (screenWidth / (1280 / 700.0));
        hffzdDig_height = (int) (screenWidth / 2.56);
        /*---------------------- 弹框初始值计算 ---------------------*/


        //发车码弹窗
        View dialog_sjfcm = LayoutInflater.from(mainiCoachPad).inflate(R.layout.dialog_commom, null, false);
        //缓付直达弹窗
        View hffzd = LayoutInflater.from(mainiCoachPad).inflate(R.layout.hffzd_page, null, false);
        //预付费套餐弹窗
        LayoutInflater.from(mainiCoachPad).inflate(R.layout.paid_plans_page, null, false);

        codeView = new CodeView(mainiCoachPad);

        /*---------------------- 弹框操作 ---------------------*/
        sjfcmDig = new PopupWindow(dialog_sjfcm);
        sjfcmDig.setWidth(sjfcmDig_width);
        sjfcmDig.setHeight(sjfcmDig_height);
        // A focusable, outside-touchable popup takes key events and closes on a tap outside it.
        // Closing fires the dismiss listener below, which undoes the dimming.
        sjfcmDig.setFocusable(true);
        sjfcmDig.setTouchable(true);
        sjfcmDig.setOutsideTouchable(true);
        sjfcmDig.setAnimationStyle(R.style.pop_animation);
        /*---------------------- 发车码弹窗 ---------------------*/
        dialogfirst = dialog_sjfcm.findViewById(R.id.dialog_first);
        // The four single-character fields hold the departure code. They are read in the order
        // they are added to dialogEdits further down.
        dialogsecond = dialog_sjfcm.findViewById(R.id.dialog_second);
        dialogthird = dialog_sjfcm.findViewById(R.id.dialog_third);
        dialogfour = dialog_sjfcm.findViewById(R.id.dialog_fourth);
        btn_1 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_1);
        btn_2 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_2);
        btn_3 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_3);
        btn_4 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_4);
        btn_5 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_5);
        btn_6 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_6);
        btn_7 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_7);
        btn_8 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_8);
        btn_9 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_9);
        btn_0 = dialog_sjfcm.findViewById(R.id.sjfcm_btn_0);
        btn_del = dialog_sjfcm.findViewById(R.id.sjfcm_btn_del);
        btn_confirm = dialog_sjfcm.findViewById(R.id.sjfcm_btn_confirm);
        /*---------------------- 发车码弹窗 ---------------------*/

        /*---------------------- 缓付直达弹窗 ---------------------*/
        hffzd_popup = new PopupWindow(hffzd);
        hffzd_popup.setWidth(hffzdDig_width);
        hffzd_popup.setHeight(hffzdDig_height);
        hffzd_popup.setFocusable(true);
        hffzd_popup.setTouchable(true);
        hffzd_popup.setOutsideTouchable(true);
        hffzd_popup.setAnimationStyle(R.style.pop_animation);

        // The on-site pay button is wired by setHffzdXczfClick and the payment-done button by
        // setHffzdYwczfClick, both at the end of this constructor.
        hffzd_btn_xczf = hffzd.findViewById(R.id.hffzd_btn_xczf);
        hffzd_btn_ywczf = hffzd.findViewById(R.id.hffzd_btn_ywczf);
        hffzd_ewm = hffzd.findViewById(R.id.hffzd_ewm);

        // This image shows the paid badge once polling reports no unpaid bill. It is hidden again
        // when tapped, when a new payment flow starts, or when on-site payment is chosen.
        hffzd_zgc_ewm = hffzd.findViewById(R.id.hffzd_zgc_ewm);

        hffzd_xlcmc = hffzd.findViewById(R.id.hffzd_xlcmc);
        hffzd_jly = hffzd.findViewById(R.id.hffzd_jly);
        hffzd_hphm = hffzd.findViewById(R.id.hffzd_hphm);
        hffzd_zdsbm = hffzd.findViewById(R.id.hffzd_zdsbm);
        hffzd_jfdj = hffzd.findViewById(R.id.hffzd_jfdj);
        hffzd_ljxlsj = hffzd.findViewById(R.id.hffzd_ljxlsj);
        hffzd_ljyfje = hffzd.findViewById(R.id.hffzd_ljyfje);

        //等待支付gif图
        ImageView hffzd_gif = hffzd.findViewById(R.id.hffzd_gif);
        //使用Glide加载gif，然后显示gif。
        Glide.with(mainiCoachPad).load(R.drawable.hffzd_gif).into(hffzd_gif);
        /*---------------------- 缓付直达弹窗 ---------------------*/
        /*---------------------- 弹框操作 ---------------------*/

        dialogEdits.add(dialogfirst);
        // The order of this list is the entry order. focus() and the digit buttons walk it first
        // to last, and the delete handlers walk it last to first, so the fields must be added in
        // display order. The list already exists here because field initializers run before the
        // constructor body, even though it is declared further down.
        dialogEdits.add(dialogsecond);
        dialogEdits.add(dialogthird);
        dialogEdits.add(dialogfour);


        // Each field gets the same focus, key and text listeners, and TYPE_NULL keeps the soft
        // keyboard from typing into it. Digits arrive only through the on-screen buttons wired by
        // setNumBtnLis.
        setEditTextLis(dialogfirst);

        setEditTextLis(dialogsecond);

        setEditTextLis(dialogthird);

        setEditTextLis(dialogfour);


        // Restores full window opacity after checkDepartureCode dimmed it to 0.3 for the keypad
        // popup. The isDestroy guard keeps it from touching the window of a finished activity.
        sjfcmDig.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!MyUtils.isDestroy(mainiCoachPad)) {
                    //popupWindow隐藏时恢复屏幕正常透明度
                    WindowManager.LayoutParams lp = mainiCoachPad.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    mainiCoachPad.getWindow().setAttributes(lp);
                }
            }
        });



        // Same restore for the bill popup, which HffzdThread dims to 0.3 when it shows it.
        hffzd_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (!MyUtils.isDestroy(mainiCoachPad)) {
                    //popupWindow隐藏时恢复屏幕正常透明度
                    WindowManager.LayoutParams lp = mainiCoachPad.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    mainiCoachPad.getWindow().setAttributes(lp);
                }
            }
        });


        // All ten digit buttons share one handler. The digit entered is the button's transition
        // name, not its label, so each button's layout must set transitionName to its digit.
        setNumBtnLis(btn_0);
        setNumBtnLis(btn_1);
        setNumBtnLis(btn_2);
        setNumBtnLis(btn_3);
        setNumBtnLis(btn_4);
        setNumBtnLis(btn_5);
        setNumBtnLis(btn_6);
        setNumBtnLis(btn_7);
        setNumBtnLis(btn_8);
        setNumBtnLis(btn_9);
        setDelBtnLis();

        // The bill popup's two buttons and its paid badge get their click handlers only here,
        // after every view field above has been looked up.
        setHffzdXczfClick(hffzd_btn_xczf);
        setHffzdYwczfClick(hffzd_btn_ywczf);
        sethffzdZgcEwmClick(hffzd_zgc_ewm);
    }


    /**
     * 启动软件键盘
     *
     * @param mEditText
     */
    public void showSoftInputFromWindow(EditText mEditText) {
        // Focus is granted and requested before showSoftInput, because the input method only
        // attaches to the view that currently has input focus.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mEditText
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);

    }

    /*---------------------- 发车码弹窗 ---------------------*/
    private List<EditText> dialogEdits = new ArrayList<>();

    /**
     * Set true by checkDepartureCode in mode "3" and false in every other mode. startTrain reads
     * it to count how many times the stored departure code has been used.
     */
    public static boolean yffState = false;
    /**
     * True once a poll or the bill popup reports that nothing is left unpaid. Each new payment
     * flow clears it, and it ends the polling loop in payCountdown.
     */
    public static boolean hffState = false;

    /**
     * Counts start requests that got a response since the code was last typed. focus() resets it
     * to 0. When it reaches the "fcmlxsycs" preference (default "5"), startTrain clears SJFCM, so
     * the fifth start forces the keypad to appear on the next departure.
     */
    public static int sjfcmcs = 0;
    /**
     * Counts polling rounds in payCountdown, and the 120th round ends the wait. With a 5-second
     * pause per round that is about 120 × 5 = 600 seconds, plus request time. Tapping the paid
     * badge or starting a new flow sets it back to 0.
     */
    public static int hffjtcs = 0;

    /**
     * The entered departure code. While it is null or blank, mode "3" shows the keypad instead of
     * starting. startTrain clears it after a failed start or once the use count is reached.
     */
    public static String SJFCM;

    private int sjfcmDig_width;//弹窗的宽度
    private int sjfcmDig_height;//弹窗的高度

    private int hffzdDig_width;//缓付直达弹窗的宽度
    private int hffzdDig_height;//缓付直达弹窗的高度

    private CodeView codeView;

    public PopupWindow sjfcmDig;//发车码弹窗对象
    private EditText dialogfirst;//发车码输入框第一个
    private EditText dialogsecond;//发车码输入框第二个
    private EditText dialogthird;//发车码输入框第三个
    private EditText dialogfour;//发车码输入框第四个

    private Button btn_1;//数字1
    private Button btn_2;//数字2
    private Button btn_3;//数字3
    private Button btn_4;//数字4
    private Button btn_5;//数字5
    private Button btn_6;//数字6
    private Button btn_7;//数字7
    private Button btn_8;//数字8
    private Button btn_9;//数字9
    private Button btn_0;//数字0
    private Button btn_del;//数字回删
    private Button btn_confirm;//数字确认
    /*---------------------- 发车码弹窗 ---------------------*/


    /*---------------------- 缓付直达弹窗 ---------------------*/

    //现场支付按钮
    private Button hffzd_btn_xczf;
    //已完成支付按钮
    private Button hffzd_btn_ywczf;
    //支付二维码
    private ImageView hffzd_ewm;
    //支付二维码
    public ImageView hffzd_zgc_ewm;

    //弹窗的布局
    public PopupWindow hffzd_popup;

    //信录车名称
    private TextView hffzd_xlcmc;
    //教练员
    private TextView hffzd_jly;
    //车牌号
    private TextView hffzd_hphm;
    //终端设备号
    private TextView hffzd_zdsbm;
    //计费等级
    private TextView hffzd_jfdj;
    //累计训练时间
    private TextView hffzd_ljxlsj;
    //累计应付金额
    private TextView hffzd_ljyfje;

    /*---------------------- 缓付直达弹窗 ---------------------*/
    private boolean manualTermination = false;

    private boolean useRadius = true;

    /**
     * Sent unchanged as the yhwxdh start parameter.
     */
    public String yhwxdh = "";
    /**
     * The plan code used for the current start. startTrain loads it from the "dqxlfadh" preference
     * or picks one at random, and playTrainPro reads it to choose the route number announced at
     * exam start.
     */
    String dqxlfadh = "";


    /**
     * 心跳数据更新
     *
     * @param heartMsg
     */
    public void updateVehHearBeat(String heartMsg) {
        // Blank input is ignored. If parsing throws, vo stays null, and the session state and
        // expiry entry are left untouched.
        if (MyUtils.isNotBlank(heartMsg)) {
            VehHearbeatVO vo = null;
            try {
                // If moinErrMsg or setMainInfo throws after a successful parse, vo is already set,
                // so the heartbeat still marks the session as running below.
                vo = JSONObject.parseObject(heartMsg, VehHearbeatVO.class);
                //错误信息播报
                moinErrMsg(vo);
                drillInfo.setMainInfo(vo);
            } catch (Exception e) {
                printConsole.printConsole("心跳包数据转换发生严重错误");
                e.printStackTrace();
            }
            // Each valid heartbeat sets the status to XL_ZT_KS, swaps the button to the stop image
            // and stores itself in expiringMap. This cancels the idle reset that StartTimer would
            // otherwise do after 15 seconds.
            if (MyUtils.isNotBlank(vo)) {
                //心跳正常，状态处于“训练中”
                inTrainingStyle();
                //心跳正常
                trainStatus = Conts.XL_ZT_KS;
                //更新心跳信息预过期监听器
                expiringMap.put("KEY_XTB", vo);
            }
        }
    }

    /**
     * A null or blank errCode, or one that trims to "0", means no error. Any other code is looked
     * up in Conts.getErrDetail and spoken only when a text exists, so unknown codes stay silent.
     * vo must not be null; callers catch what it throws.
     */
    public void moinErrMsg(VehHearbeatVO vo) {
        String errCode = vo.getErrCode();
        if (MyUtils.isNotBlank(errCode) && !"0".equals(errCode.trim())) {
            String errorDetail = Conts.getErrDetail(errCode);
            if (MyUtils.isNotBlank(errorDetail)) {
                baiDuTTsPlayer.speak(errorDetail);
            }
        }
    }

    /**
     * 监听考试过程处理
     *
     * @param msg
     */
    public void carriedOutTrainPro(String msg) {

        MyUtils.print("考试过程：---》" + msg);
        // Blank messages and messages that fail to parse are dropped after logging. Only a parsed
        // DrillProcVO reaches playTrainPro.
        if (MyUtils.isNotBlank(msg)) {
            DrillProcVO vo = null;
            try {
                vo = JSONObject.parseObject(msg, DrillProcVO.class);
            } catch (Exception e) {
                printConsole.printConsole("考试过程数据转换发生严重错误");
                e.printStackTrace();
            }
            if (MyUtils.isNotBlank(vo)) {
                playTrainPro(vo);
            }
        }
    }


    /**
     * 播放训练过程
     *
     * @param vo
     */
    public void playTrainPro(DrillProcVO vo) {
        // Chooses a voice key (xmdm) and a spoken text (yynr) from the message type gcxxlb,
        // updates drillInfo along the way, and finally queues "V_" + key with the text. Any
        // exception, such as a null gcxxlb reaching the string switch or a missing bound device,
        // is caught below and logged, and nothing is queued.
        try {
            //通道
            String xyxmtd;
            String xlcdddh = SysCache.getBindDeviceJson().getString("xlcdddh");
            String kskm = SysCache.getBindDeviceJson().getString("kskm");
            String gcxxlb = vo.getGcxxlb();
            String yynr = vo.getYynr();
            String xmdm = vo.getXmdm();
            String kfdm = vo.getKfdm();
            String jslb = vo.getJslb();
            boolean sfhg = vo.isSfhg();
            Integer xmnkf = vo.getXmnkf();
            String td = vo.getTd();

            //语音文件名
            String yydm = null;

            //是否播放语音
            boolean isPlayVoice = true;

            // The current score shown by drillInfo is reset to 100 for every process message,
            // before its type is examined.
            drillInfo.dqcj = 100;

            // Types handled: "0" starts a project, "1" starts the exam, "4" reports a deduction,
            // "5" ends a project, "6" ends the exam, and "8" carries UI commands. "7" keeps the
            // message's own key and text, and any other type plays nothing.
            switch (gcxxlb) {
                case "0":
                    // When the message carries text, it is replaced by the "phonetic" entry
                    // configured for its project code, if one exists. A message with blank text
                    // keeps blank text.
                    if (MyUtils.isNotBlank(yynr)) {
                        JSONObject XmdmJson = SysCache.getXmdmMap().get(xmdm);
                        if (MyUtils.isNotBlank(XmdmJson)) {
                            yynr = XmdmJson.getString("phonetic");
                        }
                    }

                    drillInfo.getDrillProcessInfo(vo, 0);

                    //桥考，判断是哪个通道
                    if (("BJ_CP_JDFKCKM2".equals(xlcdddh) || "BJ_TEST_KM2".equals(xlcdddh))
                            && MyUtils.isNotBlank(td)) {


                        xmdm = xmdm + td;
                        yynr = td + "号" + yynr;
                    }
                    break;
                case "1":
                    // Exam start puts the score label back to "100" in green before choosing the
                    // announcement.
                    TextView textView = (TextView) mainiCoachPad.findViewById(R.id.maindqcj);
                    textView.setText("100");
                    textView.setTextColor(Color.rgb(0, 200, 67));
                    // Subject "2" takes precedence over the site checks. At the three listed
                    // sites, the route number is the kslx of the plan whose code equals dqxlfadh,
                    // defaulting to "1". A kslx of "3" gives the key "KMSKSKS_LX3".
                    if ("2".equals(kskm)) {
                        yynr = "科目二开始考试";
                        xmdm = "KMEKSKS";
                    } else if ("GX_QZ_LSCSKCKM3".equals(xlcdddh) || "GX_QZ_LSCSKM3".equals(xlcdddh) || "BJ_TEST_KM3".equals(xlcdddh)) {
                        List<JSONObject> xlfas = SysCache.getXlfas();
                        for (JSONObject xlfa : xlfas) {
                            String xlfadh = xlfa.getString("xlfadh");
                            if (dqxlfadh.equals(xlfadh)) {
                                MyUtils.print(xlfa.toJSONString());
                                yydm = xlfa.getString("kslx");
                                break;
                            }
                        }
                        if (MyUtils.isBlank(yydm)) {
                            yydm = "1";
                        }
                        yynr = "请验证指纹，保持两到三秒，身份认证通过，路线" + yydm + "路线" + yydm + "，开始考试";
                        xmdm = "KMSKSKS_LX" + yydm;
                    } else {
                        yynr = "科目三开始考试";
                        xmdm = "KMSKSKS";
                    }
                    drillInfo.setDrillProcessInfo(yynr, 1);
                    break;
                case "8":
                    // Commands show or hide the light-simulation and boarding-preparation overlays
                    // on the UI thread, through either runOnUiThread or View.post. Unknown
                    // commands change nothing, and no voice is queued for this type.
                    String ctrlCmdContent = vo.getCtrlCmdContent();
                    if (!MyUtils.isDestroy(mainiCoachPad)) {
                        if ("DKMNDGTK".equals(ctrlCmdContent)) {
                            mainiCoachPad.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainiCoachPad.printConsole.printConsole("接收到开启模拟灯光弹框指令");
                                    mainiCoachPad.mndgks_layout.setVisibility(View.VISIBLE);
                                }
                            });
                        } else if ("GBMNDGTK".equals(ctrlCmdContent)) {
                            mainiCoachPad.mndgks_layout.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainiCoachPad.printConsole.printConsole("接收到关闭模拟灯光弹框指令");
                                    mainiCoachPad.mndgks_layout.setVisibility(View.GONE);
                                }
                            });
                        } else if ("DKSCZBTK".equals(ctrlCmdContent)) {
                            mainiCoachPad.sczbks_layout.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainiCoachPad.printConsole.printConsole("接收到打开上车准备弹框指令");
                                    MyUtils.print("接收到打开上车准备弹框指令");
                                    mainiCoachPad.sczbks_layout.setVisibility(View.VISIBLE);
                                }
                            });
                        } else if ("GBSCZBTK".equals(ctrlCmdContent)) {
                            mainiCoachPad.sczbks_layout.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainiCoachPad.printConsole.printConsole("接收到关闭上车准备弹框指令");
                                    MyUtils.print("接收到关闭上车准备弹框指令");
                                    mainiCoachPad.sczbks_layout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                    isPlayVoice = false;
                    xmdm = null;
                    break;
                case "4":
                    // The deduction text is the phonetic entry for kfdm, and the key is kfdm + "_"
                    // + kfzdm. A kfdm missing from the map makes getString throw, and the outer
                    // catch drops the message.
                    JSONObject kfdmJson = SysCache.getXmdmMap().get(kfdm);
                    String kfzdm = vo.getKfzdm();
                    yynr = kfdmJson.getString("phonetic");
                    xmdm = kfdm + "_" + kfzdm;

                    drillInfo.getDrillDeductInfo(vo);
                    break;
                case "5":
                    // The project score xmnkf is compared with Conts.XMNKFYZ using a strict
                    // greater-than, so a score equal to the threshold counts as a pass. Subject
                    // "2" uses the GXMJS_ prefix and other subjects use YJSBXM_. For example, xmdm
                    // "20100" over the threshold in subject "2" gives "GXMJS_BHG20100".
                    if ("BJ_CPQ_JDFJX".equals(xlcdddh) || "GX_QZ_QSJX".equals(xlcdddh)) {
                        if (MyUtils.isNotBlank(xmnkf) && xmnkf > Conts.XMNKFYZ) {
                            MyUtils.print("当前项目扣分 = " + xmnkf);
                            if ("2".equals(kskm)) {
                                yydm = "GXMJS_BHG" + xmdm;
                            } else {
                                yydm = "YJSBXM_BHG" + xmdm;
                            }
                        } else {
                            if ("2".equals(kskm)) {
                                yydm = "GXMJS_HG" + xmdm;
                            } else {
                                yydm = "YJSBXM_HG" + xmdm;
                            }
                        }

                        yynr = "该项目结束";
                    } else if ("BJ_CP_JDFKCKM2".equals(xlcdddh) || "CQ_HC_JZJXKM2".equals(xlcdddh)) {

                        if (MyUtils.isNotBlank(xmnkf) && xmnkf > Conts.XMNKFYZ) {
                            MyUtils.print("当前项目扣分 = " + xmnkf);
                            if ("2".equals(kskm)) {
                                yydm = "GXMJS_BHG" + xmdm;
                                if ("20100".equals(xmdm)) {
                                    yynr = "该项目结束,考试不合格,下一项目侧方停车";
                                } else if ("20400".equals(xmdm)) {
                                    yynr = "该项目结束,考试不合格,下一项目坡道定点停车和起步";
                                } else if ("20300".equals(xmdm)) {
                                    yynr = "该项目结束,考试不合格,下一项目曲线行驶";
                                } else if ("20600".equals(xmdm)) {
                                    yynr = "该项目结束,考试不合格,下一项目直角转弯";
                                }
                            }
                        } else {
                            if ("2".equals(kskm)) {
                                yydm = "GXMJS_HG" + xmdm;
                                if ("20100".equals(xmdm)) {
                                    yynr = "该项目结束,考试合格,下一项目侧方停车";
                                } else if ("20400".equals(xmdm)) {
                                    yynr = "该项目结束,考试合格,下一项目坡道定点停车和起步";
                                } else if ("20300".equals(xmdm)) {
                                    yynr = "该项目结束,考试合格,下一项目曲线行驶";
                                } else if ("20600".equals(xmdm)) {
                                    yynr = "该项目结束,考试合格,下一项目直角转弯";
                                }
                            }
                        }

                    } else if ("GX_QZ_LSCSKCKM2".equals(xlcdddh) || "BJ_TEST_KM2".equals(xlcdddh)) {
                        xyxmtd = vo.getXyxmtd();
                        if (MyUtils.isBlank(xyxmtd)) {
                            yydm = "GXMJS";
                            yynr = "该项目结束";
                        } else {
                            if (MyUtils.isNotBlank(xmnkf) && xmnkf > Conts.XMNKFYZ) {
                                MyUtils.print("当前项目扣分 = " + xmnkf);
                                if ("2".equals(kskm)) {
                                    yydm = "GXMJS_BHG" + xmdm + xyxmtd;
                                    yynr = "该项目结束,考试不合格";
                                } else {
                                    yydm = null;
                                }
                            } else {
                                if ("2".equals(kskm)) {
                                    yydm = "GXMJS_HG" + xmdm + xyxmtd;
                                    yynr = "该项目结束,考试合格";
                                } else {
                                    yydm = null;
                                }
                            }
                            MyUtils.print("下一项目通道：" + yydm + "  下一项目通道：" + xyxmtd);
                        }

                    } else if ("HN_ZZ_ZKDCXHYKM2".equals(xlcdddh) || "HN_ZZ_ZKDCXHYKM3".equals(xlcdddh)
                            || "JS_YZ_YQXLCKM2".equals(xlcdddh) || "QH_XN_BYKM2".equals(xlcdddh)
                            || "QH_XN_RQKM3".equals(xlcdddh) || "QH_XN_BYKM3".equals(xlcdddh)
                            || "QH_XN_BYXLCKM3".equals(xlcdddh) || "QH_XN_WSKM3".equals(xlcdddh)) {
                        isPlayVoice = false;
                    } else {
                        if ("2".equals(kskm)) {
                            yydm = "GXMJS";
                        } else {
                            yydm = "YJSBXM";
                        }
                        yynr = "该项目结束";
                    }
                    // The "rgcfxmmc" preference holds the project code awaiting manual review,
                    // with "0" as the default. When the ending project matches it,
                    // MtpService.endOfProject runs and updateRgcfxmZt clears the stored code and
                    // resets that project's indicator.
                    String projectCode = SPUtil.getString(mainiCoachPad, "rgcfxmmc", "0");
                    if (projectCode.equals(xmdm)) {
                        // 启动人工复核
                        MtpService.endOfProject();
                        // 修改人工复核状态
                        updateRgcfxmZt(projectCode);
                    }

                    MyUtils.print("yydm = " + yydm);
                    // From here on, xmdm is the chosen voice key. drillInfo still receives vo,
                    // which keeps the original project code.
                    xmdm = yydm;
                    drillInfo.getDrillProcessInfo(vo, 5);
                    break;
                case "6":
                    /**缓付直达************************************************/
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String payment_method = "2";
                                if (payment_method.equals(SysCache.getBindDeviceJson().getString("sfsf"))) {
                                    Thread.sleep(1000);
                                    if (!MyUtils.isDestroy(mainiCoachPad)) {
                                        mainiCoachPad.trainingControl.hffState = false;
                                        mainiCoachPad.trainingControl.hffzd_zgc_ewm.setVisibility(View.GONE);
                                        mainiCoachPad.trainingControl.hffjtcs = 0;
                                        mainiCoachPad.trainingControl.openHffzdInfo();
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // The stored current project name is cleared at exam end.
                    SPUtil.putString(mainiCoachPad,"dqxmmc","");
                    
                    // jslb "1" marks an exam that was terminated. It gets its own announcement
                    // regardless of the result.
                    if ("1".equals(jslb)) {
                        yynr = "考试已被终止";
                        xmdm = "KSZZ";
                    } else {

                        JSONObject devJson = SysCache.getBindDeviceJson();
                        // The site code is re-read from the bound device when one is present.
                        // Otherwise the value read at the top of this method is kept.
                        xlcdddh = MyUtils.isNotBlank(devJson)?devJson.getString("xlcdddh"): xlcdddh;
                        // This site announces the score from DrillInfo.CURR_SCORE. Any value
                        // containing "-" is spoken as 0, so "-10" becomes "0分". The stored score
                        // is reset to "0" and the text is queued under the key "TTSYY".
                        if("GZ_BJ_QXHYJX".equals(xlcdddh)){
                            String score = DrillInfo.CURR_SCORE;
                            if(score.contains("-")){
                                score = "0" ;
                            }
                            if (sfhg) {
                                yynr = "2".equals(kskm) ?  "科目二考试结束，考试合格"+score+"分" : "科目三考试结束，考试合格"+score+"分";
                            } else {
                                yynr = "2".equals(kskm) ?  "科目二考试结束，考试不合格"+score+"分" : "科目三考试结束，考试不合格"+score+"分";
                            }
                            DrillInfo.CURR_SCORE = "0";
                            xmdm = "TTSYY";
                    }else{
                        // Other sites use a fixed key and text for each combination of result and
                        // subject.
                        if (sfhg) {
                            if ("2".equals(kskm)) {
                                xmdm = "KMEKSJSKSHG";
                                yynr = "科目二考试合格，请退出考场";
                            } else {
                                xmdm = "KMSKSJSKSHG";
                                yynr = "科目三考试合格，请退出考场";
                            }
                        } else {
                            if ("2".equals(kskm)) {
                                xmdm = "KMEKSJSKSBHG";
                                yynr = "科目二考试结束，考试不合格，请把车开回起点，补考一次";
                            } else {
                                xmdm = "KMSKSJSKSBHG";
                                yynr = "科目三考试结束，考试不合格，请把车开回起点，补考一次";
                            }
                        }
                    }
                }
                    // The end text is shown first. Three seconds later a pool thread calls
                    // initStyle, which returns the status to XL_ZT_ZBKS and shows the start image.
                    drillInfo.setDrillProcessInfo(yynr, 6);
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            initStyle();

                        }
                    });

                    // At exam end, the manual-review preference is read with "" as its default and
                    // cleared whether or not a review was pending. MtpService.endOfProject is then
                    // called.
                    String projectCodes = SPUtil.getString(mainiCoachPad, "rgcfxmmc", "");
                    // 修改人工复核状态
                    updateRgcfxmZt(projectCodes);
                    MtpService.endOfProject();
                    break;
                case "7":
                    break;
                default:
                    isPlayVoice = false;
                    xmdm = null;
                    break;
            }
            // 播放语音
            if (isPlayVoice) {
                // In the QBMS and PPMS voice modes every queued message is played. In any other
                // mode, deduction messages ("4") are skipped and the rest are played.
                String voiceStatus = SysCache.teachingVoiceStatus(context);
                if (Conts.YYBF_QBMS.equals(voiceStatus) || Conts.YYBF_PPMS.equals(voiceStatus)) {
                    voiceQueueUtils.addTrainProVoice("V_" + xmdm, yynr);
                } else if(!"4".equals(gcxxlb)){
                    voiceQueueUtils.addTrainProVoice("V_" + xmdm, yynr);
                }
            }
        } catch (Exception e) {
            printConsole.printConsole("考试过程数据处理发生严重错误");
            e.printStackTrace();
        }

    }

    /**
     * 关闭人工复核后，恢复提示框状态
     * @param projectCode
     */
    private void updateRgcfxmZt(String projectCode){
        // The preference is cleared before the switch, so later calls no longer see a pending
        // review. For the six listed km3 project codes, the matching state preference is cleared
        // and its indicator image is reloaded. Any other code, including "", changes nothing more.
        SPUtil.putString(mainiCoachPad,"rgcfxmmc","");
        if(!MyUtils.isDestroy(mainiCoachPad)){
            switch (projectCode){
                case Conts.B14_KM3_XMDM:
                    SPUtil.putString(mainiCoachPad,"atri_cc_zt","");
                    Glide.with(mainiCoachPad).load(R.drawable.atri_gif_cc).into(mainiCoachPad.atri_img_cc);
                    break;
                case Conts.B13_KM3_XMDM:
                    SPUtil.putString(mainiCoachPad,"atri_hc_zt","");
                    Glide.with(mainiCoachPad).load(R.drawable.atri_gif_hc).into(mainiCoachPad.atri_img_hc);
                    break;
                case Conts.B6_KM3_XMDM:
                    SPUtil.putString(mainiCoachPad,"atri_kbtc_zt","");
                    Glide.with(mainiCoachPad).load(R.drawable.atri_gif_kbtc).into(mainiCoachPad.atri_img_kbtc);
                    break;
                case Conts.B4_KM3_XMDM:
                    SPUtil.putString(mainiCoachPad,"atri_jjd_zt","");
                    Glide.with(mainiCoachPad).load(R.drawable.atri_gif_jjd).into(mainiCoachPad.atri_img_jjd);
                    break;
                case Conts.B3_KM3_XMDM:
                    SPUtil.putString(mainiCoachPad,"atri_zxxs_zt","");
                    Glide.with(mainiCoachPad).load(R.drawable.atri_gif_zxxs).into(mainiCoachPad.atri_img_zxxs);
                    break;
                case Conts.B5_KM3_XMDM:
                    SPUtil.putString(mainiCoachPad,"atri_bgcd_zt","");
                    Glide.with(mainiCoachPad).load(R.drawable.atri_gif_bgcd).into(mainiCoachPad.atri_img_bgcd);
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * 发车操作
     */
    public void checkDepartureCode() {
        //无网络
        if ((IntenetUtil.getNetworkState(mainiCoachPad) != 1 && IntenetUtil.getNetworkState(mainiCoachPad) != 4 && IntenetUtil.getNetworkState(mainiCoachPad) != 3)) {
            myToast(mainiCoachPad, printConsole, "[SLT-61039]发车失败，无线信号异常,请检查移动网络");
            baiDuTTsPlayer.speak("发车失败，无线信号异常,请检查移动网络");
            return;
        }
        JSONObject devJson = SysCache.getBindDeviceJson();
        if (MyUtils.isNotBlank(devJson)) {
            SPUtil.getString(context, "dqxlfadh", "");
            String accessMode = devJson.getString("sfsf");
            MyUtils.print("计费模式-->" + accessMode);
            // 预付费
            if ("3".equals(accessMode)) {
                yffState = true;
                if (MyUtils.isBlank(SJFCM)) {
                    mainiCoachPad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //显示popupWindow
                            View rootView = mainiCoachPad.findViewById(R.id.xlfaBtn);
                            sjfcmDig.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            //设置焦点
                            sjfcmDig.setFocusable(true);
                            dialogfirst.setFocusable(true);
                            //设置屏幕透明
                            WindowManager.LayoutParams lp = mainiCoachPad.getWindow().getAttributes();
                            lp.alpha = 0.3f;
                            mainiCoachPad.getWindow().setAttributes(lp);
                            clearEditText();
                        }
                    });
                } else {
                    startTrain();
                }
            } else {
                // Every other mode clears yffState, so startTrain does not count departure-code
                // uses.
                yffState = false;
                // 缓付直达
                if ("2".equals(accessMode)) {
                    // Mode "2" asks the pay server whether a bill is unpaid. success with paystate
                    // true resets the poll counter and opens the bill popup. success with paystate
                    // false starts training. success false speaks the server message. An empty
                    // response does nothing, and an exception shows the 61033 message.
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hffzd_zgc_ewm.setVisibility(View.GONE);
                                //获取当前状态
                                JSONObject jsonObject = SysCache.getBindDeviceJson();
                                MyUtils.print(jsonObject.getString("hphm"));
                                MyUtils.print(jsonObject.getString("asjsfdj"));
                                MyUtils.print(jsonObject.getString("jlxm"));
                                MyUtils.print(jsonObject.getString("kcjc"));
                                String czzdsbsbm = jsonObject.getString("czzdsbsbm");
                                String kskm = jsonObject.getString("kskm");

                                // 获取终端设备编码  是否有未支付账单
                                StringBuilder sb = new StringBuilder();
                                // These are the same query parameters that payCountdown sends when
                                // it polls the unpaid-bill status.
                                sb.append("czzdsbsbm=").append(czzdsbsbm).append("&appToken=").append(SysCache.getUserCacheJson().getString("appToken")).append("&kskm=").append(kskm);

                                if ((IntenetUtil.getNetworkState(mainiCoachPad) != 1 && IntenetUtil.getNetworkState(mainiCoachPad) != 4 && IntenetUtil.getNetworkState(mainiCoachPad) != 3)) {
                                    myToast(mainiCoachPad, printConsole, "[SLT-61031]发车失败，当前无网络服务");
                                    baiDuTTsPlayer.speak("发车失败，当前无网络服务");
                                } else {
                                    String payserver_url = SysCache.getInitAppJson().getString("payServerUrl");
                                    MyUtils.print(payserver_url);
                                    String s = HttpRequest.sendPost(payserver_url + "payrecord/unpaidPayment", sb.toString());
                                    if (MyUtils.isNotBlank(s)) {
                                        //返回值
                                        JSONObject jsonObjectt = JSONObject.parseObject(s);
                                        boolean success = jsonObjectt.getBooleanValue("success");
                                        boolean paystate = jsonObjectt.getBooleanValue("paystate");
                                        MyUtils.print("是否有未支付账单：" + s);
                                        if (success) {
                                            // true，有未支付账单
                                            if (paystate) {
                                                // 弹出支付页面
                                                hffjtcs = 0;
                                                openHffzdInfo();
                                            } else {    // 无未支付账单
                                                startTrain();
                                            }
                                        } else {
                                            myToast(mainiCoachPad, printConsole, jsonObjectt.getString("msg"));
                                            baiDuTTsPlayer.speak(jsonObjectt.getString("msg"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                myToast(mainiCoachPad, printConsole, "[SLT-61033]服务器维护中，请稍后尝试");
                            } finally {
                                flag = true;
                            }
                        }
                    });
                } else if ("4".equals(accessMode)) {
                    // Mode "4" checks the account only when exactly one prepaid plan exists; with
                    // zero or several plans it starts at once. jfms "1" tests the remaining count
                    // dqsyxlcs and any other jfms tests the remaining time dqsyxlsj. For example,
                    // jfms "1" with dqsyxlcs 0 generates a plan QR code instead of starting.
                    // Missing data also counts as nothing remaining.
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<JSONObject> yyfftcs = SysCache.getyyfftcs();

                            JSONObject devJson = SysCache.getBindDeviceJson();
                            // 存在预付费套餐
                            if (MyUtils.isNotBlank(yyfftcs) && yyfftcs.size() == 1) {
                                // 1、查询账号信息
                                if (MyUtils.isNotBlank(devJson)) {

                                    String xlcdddh = devJson.getString("xlcdddh");
                                    String appToken = SysCache.getUserCacheJson().getString("appToken");

                                    if ((IntenetUtil.getNetworkState(mainiCoachPad) != 1 && IntenetUtil.getNetworkState(mainiCoachPad) != 4 && IntenetUtil.getNetworkState(mainiCoachPad) != 3)) {
                                        mainiCoachPad.printConsole.printConsole("[SLT-81004]获取用户账号信息失败，当前无网络服务");
                                        mainiCoachPad.baiDuTTsPlayer.speak("获取用户账号信息失败，当前无网络服务");
                                    } else {
                                        String url = SysCache.getInitAppJson().getString("payServerUrl");
                                        String params = "appToken=" + appToken + "&xlcdddh=" + xlcdddh;

                                        String s = HttpRequest.sendPost(url + "payrecord/getAccountInformation", params);
                                        if (MyUtils.isNotBlank(s)) {
                                            JSONObject jsonObject = JSONObject.parseObject(s);
                                            if (jsonObject.getBooleanValue("success")) {

                                                MyUtils.print("用户账号信息：" + s);

                                                String jfms = devJson.getString("jfms");

                                                JSONObject data = jsonObject.getJSONObject("data");
                                                boolean b = true;
                                                if (MyUtils.isNotBlank(data)) {
                                                    b = "1".equals(jfms) ? data.getIntValue("dqsyxlcs") == 0 : data.getIntValue("dqsyxlsj") == 0;
                                                }

                                                if (b) {
                                                    // 无剩余次数或时长，生成套餐二维码
                                                    new YffQRCodeServer(mainiCoachPad).getQRCode("1", yyfftcs.get(0));
                                                } else {
                                                    // 开始
                                                    startTrain();
                                                }
                                            } else {
                                                mainiCoachPad.printConsole.printConsole(jsonObject.getString("msg"));
                                            }
                                        }
                                    }
                                } else {
                                    mainiCoachPad.printConsole.printConsole("[SLT-81005]获取用户账号信息失败，参数不完整");
                                    mainiCoachPad.baiDuTTsPlayer.speak("获取用户账号信息失败，参数不完整");
                                }
                            } else {
                                startTrain();
                            }
                        }
                    });
                } else if ("5".equals(accessMode)) {    // 扫码发车
                    // Mode "5" hands the departure over to ScanCodeToStartServer, which fetches a
                    // start QR code. Nothing else happens here.
                    new ScanCodeToStartServer(mainiCoachPad, baiDuTTsPlayer, printConsole).getStartQRcode();
                } else {
                    // Any other mode starts training without a payment step.
                    startTrain();
                }
            }
        } else {
            // Without a bound device no mode can be read, so the departure is refused.
            myToast(mainiCoachPad, printConsole, "[SLT-61032]发车失败，请先绑定车辆");
            baiDuTTsPlayer.speak("发车失败，请先绑定车辆");
        }
    }


    /**
     * 打开缓付直达弹窗详情
     */
    public void openHffzdInfo() {
        // The bill order request runs on a pool thread. On success, HffzdThread fills in and shows
        // the popup on the UI thread. On failure the server message is shown, and an empty
        // response does nothing.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String url = SysCache.getInitAppJson().getString("payServerUrl");
                JSONObject devJson = SysCache.getBindDeviceJson();
                String czzdsbsbm = devJson.getString("czzdsbsbm");
                String kskm = devJson.getString("kskm");
                String params = "appToken=" + SysCache.getUserCacheJson().getString("appToken") + "&czzdsbsbm=" + czzdsbsbm + "&jylx=NATIVE&kskm=" + kskm;
                String s = HttpRequest.sendPost(url + "appPay/subWxGoodOrder", params);
                if (MyUtils.isNotBlank(s)) {
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    if (jsonObject.getBooleanValue("success")) {
                        MyUtils.print("账单信息：" + s);
                        mainiCoachPad.runOnUiThread(new HffzdThread(jsonObject));
                    } else {
                        myToast(mainiCoachPad, printConsole, jsonObject.getString("msg"));
                    }
                }
            }
        });
    }


    /**
     * 开始训练，更换训练状态
     */
    public void startTrain() {
        // 发车请求中，防止重复点击发车
        flag = false;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Used as the sjfcm parameter when no departure code is stored, so the parameter
                // is then sent as an empty value.
                String sjfcm = "";
                try {
                    JSONObject devJson = SysCache.getBindDeviceJson();
                    String kskm = devJson.getString("kskm");
                    String xlcdddh = devJson.getString("xlcdddh");
                    String czzdsbsbm = devJson.getString("czzdsbsbm");
                    String hphm = devJson.getString("hphm");
                    String appToken = SysCache.getUserCacheJson().getString("appToken");
                    String dqRTk = MainInfo.dqRTk;
                    String dqzbY = MainInfo.dqzbY;
                    String dqzbX = MainInfo.dqzbX;
                    String clxh_aqd = MainInfo.CLXH_AQD;
                    String clxh_xh = MainInfo.CLXH_XH;
                    // The plan chosen in settings is re-read on every start, so a plan changed
                    // since the last start is picked up.
                    dqxlfadh = SPUtil.getString(context, "dqxlfadh", "");

                    if (MyUtils.isBlank(hphm)) {
                        myToast(mainiCoachPad, printConsole, "[SLT-61024]发车失败，请先绑定车辆");
                        baiDuTTsPlayer.speak("发车失败，请先绑定车辆");
                        return;
                    } else {
                        String msg = "[SLT-61029]发车失败,当前车辆坐标异常";
                        // When the "rgcfBtnZt" preference is "true", a random plan from the cached
                        // list replaces the chosen one. An empty list makes nextInt(0) throw
                        // IllegalArgumentException, which ends in the 61033 message.
                        String rkkz = SPUtil.getString(mainiCoachPad, "rgcfBtnZt", "");
                        if ("true".equals(rkkz)) {
                            List<JSONObject> xlfas = SysCache.getXlfas();
                            Random rand = new Random();
                            int i = rand.nextInt(xlfas.size());
                            dqxlfadh = xlfas.get(i).getString("xlfadh");
                        } else {
                            // Without random selection, a plan must already be chosen.
                            if (MyUtils.isBlank(dqxlfadh)) {
                                myToast(mainiCoachPad, printConsole, "[SLT-61028]发车失败,请选择训练方案");
                                baiDuTTsPlayer.speak("发车失败,请选择训练方案");
                                return;
                            }
                        }

                        // Checks run in a fixed order: site code, terminal number, login token,
                        // RTK value, then coordinates. The first failure is shown and spoken and
                        // returns early, and the finally block still restores flag.
                        if (MyUtils.isBlank(xlcdddh)) {
                            baiDuTTsPlayer.speak("发车失败，训练场参数异常，请重启绑定车辆");
                            myToast(mainiCoachPad, printConsole, "[SLT-61025]发车失败，训练场参数异常，请重启绑定车辆");
                            return;
                        } else {


                            if (MyUtils.isBlank(czzdsbsbm)) {
                                myToast(mainiCoachPad, printConsole, "[SLT-61026]发车失败，车载设备终端号参数异常，请重启绑定车辆");
                                baiDuTTsPlayer.speak("发车失败，车载设备终端号参数异常，请重启绑定车辆");
                                return;
                            } else {
                                if (MyUtils.isBlank(appToken)) {
                                    myToast(mainiCoachPad, printConsole, "[SLT-61027]发车失败，当前终端未登录");
                                    baiDuTTsPlayer.speak("发车失败，发车失败，当前终端未登录");
                                    return;
                                } else {
                                    // Only an RTK value of exactly "4" lets the start continue.
                                    if (!"4".equals(dqRTk)) {
                                        myToast(mainiCoachPad, printConsole, "[SLT-61028]发车失败，当前RTK不是固定解");
                                        baiDuTTsPlayer.speak("发车失败，当前RTK不是固定解");
                                        return;
                                    } else {
                                        if (MyUtils.isBlank(dqzbY) || MyUtils.isBlank(dqzbX)) {
                                            myToast(mainiCoachPad, printConsole, msg);
                                            baiDuTTsPlayer.speak("发车失败,当前车辆坐标异常");
                                            return;
                                        } else {

                                            // 安全带使用中不能发车
                                            if ("BJ_CP_JDFKM3".equals(xlcdddh)){
                                                if("1".equals(clxh_aqd)){
                                                    msg = "[SLT-61044]发车失败,安全带使用中不能发车";
                                                    myToast(mainiCoachPad, printConsole, msg);
                                                    baiDuTTsPlayer.speak("发车失败,安全带使用中不能发车");
                                                    return;
                                                }
                                            } else if(("GX_QZ_LSCSKCKM3".equals(xlcdddh) || "GX_QZ_LSCSKM3".equals(xlcdddh))
                                            && "0".equals(clxh_xh)){
                                                msg = "[SLT-61045]发车失败,车辆非熄火中不能发车";
                                                myToast(mainiCoachPad, printConsole, msg);
                                                baiDuTTsPlayer.speak("发车失败,车辆非熄火中不能发车");
                                                return;
                                            }

                                            // If the version lookup throws, "1.0.0" is sent
                                            // instead.
                                            String versionName = "1.0.0";
                                            try {
                                                versionName = MyUtils.getAppVersionName(mainiCoachPad);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // distance is fixed at 10 and zdlx at "1". sjfcm
                                            // carries the stored departure code when there is one.
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("kskm=").append(kskm)
                                                    .append("&xlcdddh=").append(xlcdddh)
                                                    .append("&czzdsbsbm=").append(czzdsbsbm)
                                                    .append("&hphm=").append(hphm)
                                                    .append("&appToken=").append(appToken)
                                                    .append("&xlfadh=").append(dqxlfadh)
                                                    .append("&dqzbX=").append(dqzbX)
                                                    .append("&dqzbY=").append(dqzbY)
                                                    .append("&dqRTk=").append(dqRTk)
                                                    .append("&khdbbh=").append(versionName)
                                                    .append("&yhwxdh=").append(yhwxdh)
                                                    .append("&distance=").append(10)
                                                    .append("&zdlx=").append("1")
                                                    .append("&sjfcm=").append(MyUtils.isNotBlank(SJFCM) ? SJFCM : sjfcm);

                                            // The logged parameters have the token replaced by
                                            // "***".
                                            MyUtils.print("[训练发车参数]------->" + sb.toString().replace("&appToken=" + appToken, "&appToken=***"));
                                            // 网络查询
                                            if ((IntenetUtil.getNetworkState(mainiCoachPad) != 1 && IntenetUtil.getNetworkState(mainiCoachPad) != 4 && IntenetUtil.getNetworkState(mainiCoachPad) != 3)) {
                                                myToast(mainiCoachPad, printConsole, "[SLT-61031]发车失败，当前无网络服务");
                                                baiDuTTsPlayer.speak("发车失败，当前无网络服务");
                                            } else {
                                                flag = false;
                                                String result = HttpRequest.sendPost("http://203.0.113.10:8090/icoachpad/appTrainManage/startDrill", sb.toString());
                                                if (MyUtils.isNotBlank(result)) {
                                                    // In prepaid mode, any non-blank response counts as
                                                    // one use, even one reporting failure. With the
                                                    // default "5", the fifth response clears SJFCM. A
                                                    // non-numeric preference makes parseInt throw, which
                                                    // ends in the 61033 message.
                                                    if (yffState) {  // 预付费模式
                                                        sjfcmcs = sjfcmcs + 1;
                                                        String cs = SPUtil.getString(mainiCoachPad, "fcmlxsycs", "5");
                                                        if (sjfcmcs >= Integer.parseInt(cs)) {
                                                            SJFCM = null;
                                                        }
                                                    }
                                                    JSONObject jsonObject = JSONObject.parseObject(result);
                                                    boolean success = jsonObject.getBooleanValue("success");
                                                    // On success, the returned phone number is written
                                                    // to the main screen, and StartTimer starts a
                                                    // 15-second wait for the first heartbeat.
                                                    if (MyUtils.isNotBlank(success) && success) {
                                                        JSONObject yhzh = jsonObject.getJSONObject("yhzh");
                                                        if (MyUtils.isNotBlank(yhzh)) {
                                                            String sjh = yhzh.getString("sjh");
                                                            if (MyUtils.isNotBlank(sjh)) {
                                                                mainiCoachPad.runOnUiThread(new updateTrain(sjh));
                                                            }
                                                        }
                                                        ThreadPoolUtil.execute(new StartTimer());
                                                        MyUtils.print("开始训练请求发送成功");

                                                        myToast(mainiCoachPad, printConsole, "开始训练请求发送成功");
                                                    } else {
                                                        String errCode = jsonObject.getString("errCode");
                                                        String failMsg = jsonObject.getString("failMsg");

                                                        if (MyUtils.isNotBlank(errCode)) {
                                                            myToast(mainiCoachPad, printConsole, "[" + errCode + "]" + failMsg);
                                                        } else {
                                                            myToast(mainiCoachPad, printConsole, failMsg);
                                                        }
                                                        if (MyUtils.isNotBlank(failMsg)) {
                                                            baiDuTTsPlayer.speak(failMsg);
                                                        }
                                                        // A refused start discards the stored departure
                                                        // code, so prepaid mode asks for it again on the
                                                        // next departure.
                                                        SJFCM = null;
                                                    }
                                                } else {
                                                    myToast(mainiCoachPad, printConsole, "[SLT-61030]服务器维护中，请稍后尝试");
                                                    baiDuTTsPlayer.speak("发车失败，服务器维护中，请稍后尝试");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myToast(mainiCoachPad, printConsole, "[SLT-61033]服务器维护中，请稍后尝试");
                    MyUtils.print("[SLT-61033]服务器维护中，请稍后尝试--->" + e.getMessage());
                } finally {
                    // Runs after the early returns as well, so a failed check never leaves further
                    // clicks blocked.
                    flag = true;
                }
            }
        });
    }

    /**
     * Posted to the UI thread after a successful start. It puts the phone number from the response
     * into the mainsjh label.
     */
    class updateTrain implements Runnable {

        private String sjh;

        public updateTrain(String sjh) {
            this.sjh = sjh;
        }

        @Override
        public void run() {
            TextView mainsjh = (TextView) mainiCoachPad.findViewById(R.id.mainsjh);
            mainsjh.setText(sjh);
        }
    }

    /**
     * 发车后等待心跳，超时则恢复初始状态
     */
    class StartTimer implements Runnable {
        @Override
        public void run() {
            try {
                readyToStartStyle();
                Thread.sleep(15 * 1000);
                // 15秒还未接收到心跳，初始化界面，并给出提示
                if (Conts.XL_ZT_ZBKS.equals(trainStatus)) {
                    initStyle();
                    if (!manualTermination) {
                        baiDuTTsPlayer.speak("服务器正在连接中");
                        myToast(mainiCoachPad, printConsole, "[SLT-30001]服务器正在连接中");
                    }
                }
                // Cleared after every wait, so a manual stop silences only the watchdog that was
                // already running.
                manualTermination = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止训练
     */
    public void stopTrain() {
        // Set before the request, so a StartTimer still waiting stays silent even if the stop
        // request later fails.
        manualTermination = true;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network state is checked here, before anything is built, and again
                    // immediately before the post.
                    if ((IntenetUtil.getNetworkState(mainiCoachPad) != 1 && IntenetUtil.getNetworkState(mainiCoachPad) != 4 && IntenetUtil.getNetworkState(mainiCoachPad) != 3)) {
                        myToast(mainiCoachPad, printConsole, "[SLT-61038]结束训练失败，无线信号异常,请检查移动网络");
                        baiDuTTsPlayer.speak("结束训练失败，无线信号异常,请检查移动网络");
                        return;
                    }
                    JSONObject devJson = SysCache.getBindDeviceJson();
                    JSONObject cacheJson = SysCache.getUserCacheJson();
                    StringBuilder sb = new StringBuilder();
                    if (MyUtils.isNotBlank(devJson)) {
                        // Parameters are the site code, terminal number, a fixed zdlx of "1" and
                        // the login token. The token is masked in the log line below.
                        sb.append("&xlcdddh=").append(devJson.getString("xlcdddh"))
                                .append("&czzdsbsbm=").append(devJson.getString("czzdsbsbm"))
                                .append("&zdlx=").append("1")
                                .append("&appToken=").append(cacheJson.getString("appToken"));
                        MyUtils.print("结束训练参数[" + sb.toString().replace("&appToken=" + cacheJson.getString("appToken"), "&appToken=***") + "]");
                    } else {
                        myToast(mainiCoachPad, printConsole, "[SLT-61036]结束训练失败，请先绑定车辆");
                        baiDuTTsPlayer.speak("结束训练失败，请先绑定车辆");
                        return;
                    }

                    if ((IntenetUtil.getNetworkState(mainiCoachPad) != 1 && IntenetUtil.getNetworkState(mainiCoachPad) != 4 && IntenetUtil.getNetworkState(mainiCoachPad) != 3)) {
                        myToast(mainiCoachPad, printConsole, "[SLT-61035]发车失败失败，当前无网络服务");
                        baiDuTTsPlayer.speak("结束训练，当前无网络服务");
                        return;
                    } else {
                        // flag is cleared only around the stop post, and the finally block sets it
                        // back.
                        flag = false;
                        String result = HttpRequest.sendPost("http://203.0.113.10:8090/icoachpad/appTrainManage/stopDrill", sb.toString());
                        if (MyUtils.isNotBlank(result)) {
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            boolean success = jsonObject.getBooleanValue("success");
                            if (MyUtils.isNotBlank(success) && success) {
                                MyUtils.print("结束训练请求发送成功");
                                myToast(mainiCoachPad, printConsole, "人工终止训练请求成功");
                                // Success switches to the ending state on a pool thread:
                                // trainStatus becomes XL_ZT_ZBJS, and execution() then ignores
                                // clicks until an exam-end message or heartbeat expiry returns the
                                // status to idle.
                                ThreadPoolUtil.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        readyToEndStyle();
                                    }
                                });
                            } else {
                                String msg = jsonObject.getString("msg");
                                myToast(mainiCoachPad, printConsole, msg);
                                MyUtils.print(msg);
                            }
                        } else {
                            myToast(mainiCoachPad, printConsole, "[SLT-61034]服务器维护中，请稍后尝试");
                            baiDuTTsPlayer.speak("结束训练失败，服务器维护中，请稍后尝试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myToast(mainiCoachPad, printConsole, "[SLT-61037]服务器维护中，请稍后尝试");
                } finally {
                    flag = true;
                }
            }
        });
    }

    /**
     * 点击发车/结束按钮
     */
    public void execution() {
        // XL_ZT_ZBKS starts a departure unless a request is in flight. XL_ZT_KS asks for
        // confirmation before stopTrain. Any other status, such as XL_ZT_ZBJS, ignores the click.
        if (!MyUtils.isDestroy(mainiCoachPad)) {
            if (Conts.XL_ZT_ZBKS.equals(trainStatus)) {
                if (flag) {
                    checkDepartureCode();
                } else {
                    myToast(mainiCoachPad, printConsole, "请求中，请勿重复点击");
                }
            } else if (Conts.XL_ZT_KS.equals(trainStatus)) { //结束
                if (flag) {
                    mainiCoachPad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ConfirmDialog confirmDialog = new ConfirmDialog(mainiCoachPad);

                            confirmDialog.setLogoImg(com.hb.dialog.R.mipmap.dialog_notice)
                                    .setMsg("您确定要终止本次训练？");
                            //设置你的操作事项
                            confirmDialog.setClickListener(new ConfirmDialog.OnBtnClickListener() {
                                @Override
                                public void ok() {
                                    // 停止
                                    stopTrain();
                                }

                                @Override
                                public void cancel() {
                                }
                            });

                            confirmDialog.show();
                        }
                    });

                } else {
                    myToast(mainiCoachPad, printConsole, "请求中，请勿重复点击");
                }
            }
        }
    }


    /*************************返回数据状态***********************************/
    /**
     * 发车事件处理
     */
    public void proTrainData(String t) {
        // Parses a training instruction as a heartbeat object and reacts only to the two error
        // codes SLT_32001 and SLT_32002. Each gets its message spoken and shown three seconds
        // later on a pool thread, and other codes are only logged.
        MyUtils.print("接收到训练指令---------->" + t);
        if (!MyUtils.isDestroy(mainiCoachPad)) {
            if (MyUtils.isNotBlank(t)) {
                try {
                    VehHearbeatVO vo = JSONObject.parseObject(t, VehHearbeatVO.class);
                    MyUtils.print(JSONObject.toJSONString(vo));
                    String errCode = vo.getErrCode();
                    MyUtils.print("errCode---------->" + errCode);
                    if (Conts.SLT_32001.equals(errCode)) {
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    baiDuTTsPlayer.speak(Conts.SLT_CNAME_32001);
                                    myToast(mainiCoachPad, printConsole, Conts.SLT_CNAME_32001);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (Conts.SLT_32002.equals(errCode)) {
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    baiDuTTsPlayer.speak(Conts.SLT_CNAME_32002);
                                    myToast(mainiCoachPad, printConsole, Conts.SLT_CNAME_32002);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    printConsole.printConsole("训练信息数据转换发生严重错误");
                    e.printStackTrace();
                }
            }
        }
    }


    // 缴费轮询的轮次：新一轮开始后，旧的轮询随之结束
    private volatile int payRound = 0;

    /**
     * 倒计时轮训
     */
    public void payCountdown() {
        // Captured before the task is queued, so the comparison below detects any call made while
        // this task waited or slept.
        final int round = ++payRound;
        try {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    if (!MyUtils.isDestroy(mainiCoachPad)) {


                        try {

                            MyUtils.print("hffjtcs::::::::::::::::::::::::::" + hffState);

                            // 已支付、弹窗已关闭或已开始新一轮轮询时，结束本轮轮询
                            if (hffState || !hffzd_popup.isShowing() || round != payRound) {
                                return;
                            }

                            MyUtils.print("hffjtcs::::::::::::::::::::::::::::::" + hffjtcs);


                            // After 120 rounds, the paid badge is shown if payment was confirmed;
                            // otherwise the popup is closed. The following round then stops at the
                            // check above.
                            if (hffjtcs >= 120) {
                                mainiCoachPad.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hffState) {
                                            hffzd_zgc_ewm.setImageResource(R.drawable.hffzd_zgc_yzf);
                                            hffzd_zgc_ewm.setVisibility(View.VISIBLE);
                                            hffzd_btn_xczf.setVisibility(View.INVISIBLE);

                                        } else {
                                            hffzd_popup.dismiss();
                                        }
                                    }
                                });
                            } else {
                                String payserver_url = SysCache.getInitAppJson().getString("payServerUrl");

                                JSONObject devJson = SysCache.getBindDeviceJson();
                                String czzdsbsbm = devJson.getString("czzdsbsbm");
                                String kskm = devJson.getString("kskm");
                                String params_zdzt = "czzdsbsbm=" + czzdsbsbm + "&appToken=" + SysCache.getUserCacheJson().getString("appToken") + "&kskm=" + kskm;


                                // Same unpaid-bill query as checkDepartureCode. paystate true
                                // means a bill is still unpaid. An empty response skips this
                                // round's UI update, but polling continues.
                                String s = HttpRequest.sendPost(payserver_url + "payrecord/unpaidPayment", params_zdzt);
                                if (MyUtils.isNotBlank(s)) {
                                    //返回值
                                    JSONObject jsonObjectt = JSONObject.parseObject(s);
                                    boolean success = jsonObjectt.getBooleanValue("success");
                                    boolean paystate = jsonObjectt.getBooleanValue("paystate");


                                    if (success) {
                                        // countdownThread applies the result on the UI thread.
                                        // This worker goes on to count the round and sleep.
                                        mainiCoachPad.runOnUiThread(new countdownThread(paystate));
                                    } else {
                                        myToast(mainiCoachPad, printConsole, jsonObjectt.getString("msg"));
                                    }
                                }
                            }

                            // Each round counts once and pauses 5 seconds before rescheduling
                            // itself. The counter reaches 120 after about 600 seconds plus request
                            // time.
                            hffjtcs++;
                            try {
                                Thread.sleep(1000 * 5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            payCountdown();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocks further hardware start signals for 5 seconds after one has been accepted.
     */
    private boolean startFlag = false;


    /**
     * 按键是否开启考试
     *
     * @param str
     */
    public void detectionStartSignal(String str) {
        // The signal is the text from the last '$' to the end, split on commas, and field index 35
        // equal to "1" means the start key is pressed. A string without '$' or with fewer than 36
        // fields throws here, and the exception reaches the caller.
        String signal = str.substring(str.lastIndexOf("$"), str.length());
        String[] split = signal.split(",");
        String s = split[35];
        if ("1".equals(s)) {
            // Repeats inside the 5-second window are ignored, and so are signals outside the idle
            // status. The window starts even when the device's zsjl setting is not "1", and only
            // zsjl "1" actually calls execution().
            if (!startFlag) {
                if (trainStatus.equals(Conts.XL_ZT_ZBKS)) {
                    startFlag = true;
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000 * 5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                startFlag = false;
                            }
                        }
                    });
                    JSONObject bindDeviceJson = SysCache.getBindDeviceJson();

                    if(MyUtils.isNotBlank(bindDeviceJson)){
                        String zsjl = bindDeviceJson.getString("zsjl");
                        if(MyUtils.isNotBlank(zsjl) && "1".equals(zsjl)){
                            execution();
                        }

                    }


                }

            }
        }
    }

    /**
     * 训练状态初始化
     */
    public void initStyle() {
        // The status changes at once on the calling thread. The start image is loaded later on the
        // UI thread.
        trainStatus = Conts.XL_ZT_ZBKS;
        mainiCoachPad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!MyUtils.isDestroy(mainiCoachPad)) {
                        //执行爬行动画
                        ImageView start_train_btn = (ImageView) mainiCoachPad.findViewById(R.id.xlkzBtn);
                        Glide.with(mainiCoachPad).load(R.drawable.main_start).into(start_train_btn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 设备准备
     */
    public void readyToStartStyle() {
        // Changes only the button image. trainStatus stays XL_ZT_ZBKS, which is what StartTimer
        // tests after its wait.
        mainiCoachPad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!MyUtils.isDestroy(mainiCoachPad)) {
                        //执行爬行动画
                        ImageView start_train_btn = (ImageView) mainiCoachPad.findViewById(R.id.xlkzBtn);
                        Glide.with(mainiCoachPad).load(R.drawable.main_loading).into(start_train_btn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 训练中状态
     */
    public void inTrainingStyle() {
        // Sets XL_ZT_KS at once, so execution() offers stopping from then on. The stop image
        // follows on the UI thread.
        trainStatus = Conts.XL_ZT_KS;
        mainiCoachPad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!MyUtils.isDestroy(mainiCoachPad)) {
                        //执行训练中动画
                        ImageView start_train_btn = (ImageView) mainiCoachPad.findViewById(R.id.xlkzBtn);
                        Glide.with(mainiCoachPad).load(R.drawable.main_stop).into(start_train_btn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 结束训练,正在结束状态
     */
    public void readyToEndStyle() {
        // XL_ZT_ZBJS matches neither branch of execution(), so the button does nothing while the
        // ending image is shown.
        trainStatus = Conts.XL_ZT_ZBJS;
        mainiCoachPad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!MyUtils.isDestroy(mainiCoachPad)) {
                        ImageView end_train_btn = (ImageView) mainiCoachPad.findViewById(R.id.xlkzBtn);
                        Glide.with(mainiCoachPad).load(R.drawable.main_ending).into(end_train_btn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs the message to the console and shows a toast on the UI thread. It is static so any
     * thread can call it, and exceptions are only printed.
     */
    public static void myToast(MainiCoachPad mainiCoachPad,PrintConsole printConsole,String msg){
        try {
            printConsole.printConsole(msg);
            mainiCoachPad.runOnUiThread(new MyToastThread(mainiCoachPad,msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /*--------------------- 发车码弹窗 -------------------------*/
    /**
     * 设置EditText的焦点切换和输入监听
     *
     * @param editText
     */
    public void setEditTextLis(EditText editText) {
        // Whenever a field gains focus, focus() moves it on to the first empty field, so digits
        // fill strictly left to right.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focus();
                }
            }
        };
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete key-up events are passed on. Key-down clears the last non-empty field and
                // refocuses; it is consumed even when all fields are empty. Other keys are passed
                // on.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    for (int i = dialogEdits.size() - 1; i >= 0; i--) {
                        if (!MyUtils.isBlank(dialogEdits.get(i).getText().toString())) {
                            dialogEdits.get(i).setText("");
                            focus();
                            return true;
                        }
                    }
                    return true;
                }
                return false;
            }
        };
        // Any non-empty change advances focus. When the fourth field fills, focus() submits the
        // code; clearing a field to "" triggers nothing.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    focus();
                }
            }
        };
        editText.setOnFocusChangeListener(onFocusChangeListener);
        editText.setOnKeyListener(onKeyListener);
        editText.addTextChangedListener(textWatcher);
        // TYPE_NULL stops the soft keyboard from opening or typing into the field, so digits come
        // only from the keypad buttons.
        editText.setInputType(InputType.TYPE_NULL);
    }

    /**
     * 设置第一个获得焦点
     */
    private void focus() {
        // Walks the fields in order: the first empty one takes focus and ends the call, and each
        // filled one before it hides its cursor. For digits 1, 2, 3, 4, all four are filled, and
        // the code "1234" is submitted below.
        for (int i = 0; i < dialogEdits.size(); i++) {
            EditText editText = dialogEdits.get(i);
            if (editText.getText().length() < 1) {
                editText.requestFocus();
                return;
            } else {
                editText.setCursorVisible(false);
            }
        }
        // The list must not be empty here. Reaching this line means every field is filled, so the
        // digits are concatenated and the popup is dismissed.
        EditText editText = dialogEdits.get(dialogEdits.size() - 1);
        if (editText.getText().length() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dialogEdits.size(); i++) {
                String s = dialogEdits.get(i).getText().toString();
                sb.append(s);
            }
            editText.setCursorVisible(false);
            sjfcmDig.dismiss();
            mainiCoachPad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MyUtils.isBlank(sb.toString())) {
                        myToast(mainiCoachPad, printConsole, "[SLT-61040]发车失败，发车码不能为空");
                        baiDuTTsPlayer.speak("发车失败，发车码不能为空");
                    } else {
                        // Before starting, the activity is flagged with isquit, the header and
                        // quit images are set, main_quit is enabled, its label becomes 离开注销, and
                        // the use counter is reset to 0.
                        mainiCoachPad.isquit = true;

                        SJFCM = sb.toString();

                        mainiCoachPad.findViewById(R.id.mainHeadImg).setBackgroundResource(R.drawable.headimg01);
                        mainiCoachPad.findViewById(R.id.mainQuitImg).setBackgroundResource(R.drawable.quit);
                        mainiCoachPad.findViewById(R.id.main_quit).setEnabled(true);
                        ((TextView) mainiCoachPad.findViewById(R.id.yhdlText)).setText("离开注销");

                        sjfcmcs = 0;
                        startTrain();
                    }
                }
            });
        }
    }

    /**
     * 清空输入框内容
     */
    private void clearEditText() {
        // Setting "" fires each field's TextWatcher with an empty Editable, which it ignores, so
        // clearing never submits a code.
        for (int i = 0; i < dialogEdits.size(); i++) {
            dialogEdits.get(i).setText("");
        }
    }
    /*--------------------- 发车码弹窗 -------------------------*/

    /*------------------------缓付直达弹窗-----------------------------------*/

    /**
     * 现场支付按钮点击操作
     */
    public void setHffzdXczfClick(Button hffzd_btn_xczf) {
        // The total comes from the label written by HffzdThread, with its first character "￥"
        // stripped. For example, "￥35.5" with xlqfyz "30" reaches the threshold: the popup closes,
        // and one second later the bill is reopened and polling restarts. Below the threshold, or
        // with no xlqfyz, training starts directly.
        hffzd_btn_xczf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!MyUtils.isDestroy(mainiCoachPad)) {
                    // 获取当前状态
                    JSONObject bindDeviceJson = SysCache.getBindDeviceJson();
                    // 获取累计交费
                    String ljyfje = String.valueOf(hffzd_ljyfje.getText());
                    String xlqfyz = bindDeviceJson.getString("xlqfyz");

                    if (MyUtils.isNotBlank(xlqfyz) && Double.parseDouble(ljyfje.substring(1, ljyfje.length())) >= Double.parseDouble(xlqfyz)) {
                        hffzd_popup.dismiss();
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    myToast(mainiCoachPad, printConsole, "累计金额达到最大阈值，请支付后继续考试");
                                    baiDuTTsPlayer.speak("累计金额达到最大阈值，请支付后继续考试");
                                    hffState = false;
                                    hffjtcs = 0;
                                    openHffzdInfo();
                                    // HffzdThread also calls payCountdown when it shows the popup.
                                    // The round counter keeps these overlapping calls down to one
                                    // polling chain.
                                    payCountdown();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        // 现场支付
                        hffzd_popup.dismiss();

                        hffzd_zgc_ewm.setVisibility(View.GONE);

                        hffState = false;

                        hffjtcs = 0;
                        startTrain();
                    }
                }

            }
        });
    }


    /**
     * 当已完成支付按钮点击操作
     */
    public void setHffzdYwczfClick(Button hffzd_btn_ywczf) {

        // Closes the popup only after polling has confirmed payment, then resets the button
        // background. It does not start training itself. Otherwise the user is asked to pay first.
        hffzd_btn_ywczf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyUtils.isDestroy(mainiCoachPad)) {
                    //检测已完成支付的支付状态
                    if (hffState) {
                        hffzd_popup.dismiss();
                        hffzd_zgc_ewm.setVisibility(View.GONE);

                        hffState = false;


                        hffzd_btn_ywczf.setBackgroundResource(R.drawable.hffzd_btn_ywczf_radius_weichangcolor);
                    } else {
                        myToast(mainiCoachPad, printConsole, "请完成未支付账单！");
                        baiDuTTsPlayer.speak("请完成未支付账单！");
                    }
                }
            }
        });
    }

    /**
     * 二维码点击设置
     *
     * @param hffzd_zgc_ewm
     */
    public void sethffzdZgcEwmClick(ImageView hffzd_zgc_ewm) {

        // Tapping the paid badge hides it and resets the round counter to 0, giving a polling
        // chain that is still running another 120 rounds.
        hffzd_zgc_ewm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!MyUtils.isDestroy(mainiCoachPad)) {
                    hffzd_zgc_ewm.setVisibility(View.GONE);
                    hffjtcs = 0;
                }

            }
        });
    }

    /**
     * 按钮弹窗轮询
     */
    class countdownThread implements Runnable {

        private Boolean paystate;

        public countdownThread(Boolean paystate) {
            this.paystate = paystate;
        }

        @Override
        public void run() {
            if (!MyUtils.isDestroy(mainiCoachPad)) {
                if (paystate) {
                    hffState = false;
                    //仍有未支付账单
                    hffzd_btn_ywczf.setBackgroundResource(R.drawable.hffzd_btn_ywczf_radius_weichangcolor);
                    hffzd_zgc_ewm.setVisibility(View.GONE);

                } else {
                    hffState = true;
                    // 已支付
                    hffzd_btn_ywczf.setBackgroundResource(R.drawable.hffzd_btn_ywczf_radius_changcolor);
                    hffzd_zgc_ewm.setImageResource(R.drawable.hffzd_zgc_yzf);
                    hffzd_zgc_ewm.setVisibility(View.VISIBLE);
                    hffzd_btn_xczf.setVisibility(View.INVISIBLE);
                    mainiCoachPad.baiDuTTsPlayer.speak("微信支付成功");
                }
            }
        }
    }


    /**
     * Fills the bill popup from the bound device and the order response, shows it centered over
     * check_update_btn, dims the window, draws the payment QR code and starts polling.
     */
    class HffzdThread implements Runnable {

        private JSONObject jsonObject;

        public HffzdThread(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public void run() {
            if (!MyUtils.isDestroy(mainiCoachPad)) {
                JSONObject bindDeviceJson = SysCache.getBindDeviceJson();


                //信录车名称
                hffzd_xlcmc.setText(bindDeviceJson.getString("kcjc"));
                //教练员
                hffzd_jly.setText(bindDeviceJson.getString("jlxm"));
                //车牌号
                hffzd_hphm.setText(bindDeviceJson.getString("hphm"));
                //计费等级
                hffzd_jfdj.setText(bindDeviceJson.getString("asjsfdj"));
                //终端设备号
                hffzd_zdsbm.setText(bindDeviceJson.getString("czzdsbsbm"));

                //累计训练时间
                hffzd_ljxlsj.setText(jsonObject.getString("xlzsc"));
                //累计应付金额
                hffzd_ljyfje.setText("￥" + jsonObject.getString("zfzje"));


                // The total is prefixed with "￥", and setHffzdXczfClick strips that character
                // before parsing. code_url is the text encoded into the payment QR code.
                String code_url = jsonObject.getString("code_url");


                hffzd_btn_xczf.setVisibility(View.VISIBLE);

                hffzd_popup.showAtLocation(mainiCoachPad.check_update_btn, Gravity.CENTER, 0, 0);

                //popupWindow显示后设置屏幕透明
                WindowManager.LayoutParams lp = mainiCoachPad.getWindow().getAttributes();
                lp.alpha = 0.3f;
                mainiCoachPad.getWindow().setAttributes(lp);


                // A failed encode returns null, so the popup shows no QR image, and polling still
                // starts.
                Bitmap mBitmap = generateBitmap(code_url, 400, 400, true);

                hffzd_ewm.setImageBitmap(mBitmap);

                payCountdown();
            }
        }

        /**
         * 生成不同风格二维码
         *
         * @param content    二维码的内容
         * @param codeWidth  二维码图片宽度
         * @param codeHeight 二维码图片高度
         * @param cropWhite  二维码是否去除白边
         * @return Bitmap 二维码图片
         */
        public Bitmap generateBitmap(String content, int codeWidth, int codeHeight, boolean cropWhite) {
            // The hints request UTF-8, error correction level H and a quiet zone of one module.
            // Pixels are written row by row at index y * width + x, so in a 3-wide matrix, point
            // (1, 2) is index 7. Width and height are re-read after cropping, so the bitmap may be
            // smaller than the requested 400 × 400.
            Bitmap bitmap = null;
            try {
                Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");//编码格式
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//设置错误纠正级别为H
                hst.put(EncodeHintType.MARGIN, 1);//设置二维码边的空度，非负数，参数类型必须为Integer
                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                BitMatrix bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, codeWidth, codeHeight, hst);

                //如果需要去除白边
                if (cropWhite) {
                    bitMatrix = deleteWhite(bitMatrix);
                }

                codeWidth = bitMatrix.getWidth();
                codeHeight = bitMatrix.getHeight();
                int[] pixels = new int[codeWidth * codeHeight];
                for (int y = 0; y < codeHeight; y++) {
                    for (int x = 0; x < codeWidth; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * codeWidth + x] = 0xff000000;
                        } else {
                            pixels[y * codeWidth + x] = 0xffffffff;
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);

            } catch (Exception e) {
                bitmap = null;
            }
            return bitmap;
        }

        /**
         * 删除周围的白边
         *
         * @param matrix 原二维码
         * @return 切割后的二维码
         */
        private BitMatrix deleteWhite(BitMatrix matrix) {
            // getEnclosingRectangle gives the left, top, width and height of the dark area. The
            // copy is one column and one row wider than that area, which reaches into the white
            // quiet zone kept by the MARGIN hint.
            int[] rec = matrix.getEnclosingRectangle();
            int resWidth = rec[2] + 1;
            int resHeight = rec[3] + 1;
            BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
            resMatrix.clear();
            for (int i = 0; i < resWidth; i++) {
                for (int j = 0; j < resHeight; j++) {
                    if (matrix.get(i + rec[0], j + rec[1]))
                        resMatrix.set(i, j);
                }
            }
            return resMatrix;
        }


        /**
         * Reads the bitmap's pixels into a luminance source, binarizes them and decodes with
         * MultiFormatReader. It returns the decoded text, or null when no code is found, since the
         * decode exception is swallowed.
         */
        public String decodeQrCode(Bitmap bitmap) {

            String content = null;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
            Reader reader = new MultiFormatReader();
            try {
                Result result = reader.decode(bitmap1);
                content = result.getText();
            } catch (Exception e) {
            }
            return content;
        }
    }

    /*------------------------缓付直达弹窗-----------------------------------*/

    /*------------------------数字键盘-----------------------------------*/

    /**
     * 数字键盘点击输入事件
     */
    public void setNumBtnLis(Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyUtils.isDestroy(mainiCoachPad)) {

                    // The digit goes into the first empty field and is masked as a password.
                    // setText fires that field's TextWatcher, so the fourth digit submits the code
                    // through focus(). When all fields are full, the press is ignored.
                    String text = btn.getTransitionName();
                    for (int i = 0; i < dialogEdits.size(); i++) {
                        EditText editText = dialogEdits.get(i);
                        if (editText.getText().length() < 1) {
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            editText.setText(text);
                            break;
                        }
                    }

                }

            }
        });
    }

    /**
     * 回删点击事件
     */
    public void setDelBtnLis() {
        // Clears the last non-empty field and refocuses, the same logic as the hardware delete
        // key. It does nothing when all fields are empty.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyUtils.isDestroy(mainiCoachPad)) {


                    for (int i = dialogEdits.size() - 1; i >= 0; i--) {
                        if (!MyUtils.isBlank(dialogEdits.get(i).getText().toString())) {
                            dialogEdits.get(i).setText("");
                            focus();
                            break;
                        }
                    }

                }


            }
        };
        btn_del.setOnClickListener(onClickListener);
    }

    /*------------------------数字键盘-----------------------------------*/


    /**
     * 获取当前选择的训练方案
     *
     * @return 训练方案
     */
    public JSONObject getCurrXlfa() {
        // Returns the cached plan whose xlfadh equals the "dqxlfadh" preference. It returns null
        // when the activity is destroyed, when no plan is chosen, when the list is empty, or when
        // nothing matches. Every plan needs an xlfadh, because equals is called on it.
        if (!MyUtils.isDestroy(mainiCoachPad)) {
            List<JSONObject> xlfas = SysCache.getXlfas();
            String dqxlfadh = SPUtil.getString(mainiCoachPad, "dqxlfadh", "");
            if (MyUtils.isNotBlank(dqxlfadh) && MyUtils.isNotBlank(xlfas)) {
                for (JSONObject xlfa : xlfas) {
                    if (xlfa.getString("xlfadh").equals(dqxlfadh)) {
                        MyUtils.print("当前训练方案信息:" + JSONObject.toJSONString(xlfa));
                        return xlfa;
                    }
                }
            }
        }
        return null;
    }


}
