/*
 * Runs the settings screen of the pad app. It shows the bound terminal code, the phone number and
 * the current voice library, and it lets the user bind a terminal, switch the training site,
 * calibrate two points from live position data, toggle alarm hints, view the privacy text and log
 * out. A terminal code is typed on an on-screen keypad into six one-character boxes; focusBd joins
 * them and calls bindDevice, which runs on ThreadPoolUtil. On success bindDevice writes the result
 * to SPUtil and SysCache, updates the UI through runOnUiThread and handler, then starts the map
 * and voice-library downloads. Choosing a site in the spinner stores it and calls switchTestRoom,
 * which asks the server and then re-runs bindDevice. The shared flags isXlcdddh, down_over_flg and
 * openflg, plus the "isSelect" preference, decide which message is spoken, whether back navigation
 * is allowed and whether a new listener may start.
 */
package tech.talbenor.talbenor4pad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hb.dialog.dialog.ConfirmDialog;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

import tech.talbenor.farmework.manager.ActivityManager;
import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyToastThread;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SpinnerArrayAdapter;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.modules.customview.SlideButton;
import tech.talbenor.modules.download.DownLoadManager;
import tech.talbenor.modules.download.ICallback;
import tech.talbenor.modules.mqtt.IMqttTopicResult;
import tech.talbenor.modules.set.XlcVO;
import tech.talbenor.modules.vehutil.BoundVehicle;
import tech.talbenor.modules.vehutil.IBoundVehicle;
import tech.talbenor.modules.xlkz.utils.BrakeService;
import tech.talbenor.modules.zbjz.CoordCorrectionServer;

public class SetingActivity extends AppCompatActivity {

    /**
     * Shows the bound terminal code; set from the cached binding in onCreate and replaced by the
     * handler's what == 1 message after a successful bind.
     */
    private TextView zdsbm_text;
    private TextView bdsjh_text;
    /**
     * Created in onCreate with the TTS player; after a bind, bindDevice uses it to download the
     * site map and then the voice library.
     */
    public DownLoadManager downLoadManager;
    /**
     * Hidden until a bind succeeds; the handler then makes it visible and resets it to 0 before
     * the downloads start.
     */
    private ProgressBar kcwjProgressBar;


    /**
     * Filled from the cached binding in onCreate and overwritten with the argument on every
     * bindDevice call.
     */
    private String czzdsbsbm;
    private TextView dqyyk_text;
    /**
     * Assigned inside the cached-binding branch of onCreate and assigned again in updateSpinner
     * each time a bind succeeds.
     */
    private Spinner xlcdArr_spinner;
    private Button set_cal_btn;
    private Button exit_btn;
    private TextView set_cal_hxj;
    private TextView set_cal_angle;
    private EditText set_cal_zdsbm;
    private EditText set_cal_dian1x;
    private EditText set_cal_dian1y;
    private EditText set_cal_dian2x;
    private EditText set_cal_dian2y;
    /**
     * Latest raw comma-separated position string from the calibration topic. The MQTT callback
     * writes it and the capture buttons read it, so it is only accessed through the synchronized
     * getDwsj/setDwsj pair.
     */
    private String dwsj;
    private Button set_cal_htxzb;
    private Button set_cal_qtxzb;
    private Button set_cal_bdsb;
    private Button set_cal_close;
    private Button bdsbBtn;
    private Button back_btn;
    private Button btn_0;
    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private Button btn_4;
    private Button btn_5;
    private Button btn_6;
    private Button btn_7;
    private Button btn_8;
    private Button btn_9;
    private Button btn_del;
    private Button btn_confirm;
    /**
     * The six code boxes in digit order. The keypad fills the first empty box, delete clears the
     * last filled one, and focusBd joins them in this order.
     */
    private List<EditText> mEdits = new ArrayList<>();
    private Button btn_ysxy;
    /**
     * Points to this activity, so anonymous listeners, background runnables and the static myToast
     * can reach it.
     */
    private SetingActivity setingActivity;
    public PopupWindow set_cal_popup;
    public PopupWindow set_bdbh_popup;
    public PopupWindow privacy_popup;
    private BaiDuTTsPlayer baiDuTTsPlayer;
    /**
     * Chooses the success message in bindDevice. focusBd sets it to true when a code is typed, so
     * the vehicle-bound message is spoken; a spinner or intent site choice sets it to false, so
     * the site-switch message is spoken.
     */
    private boolean isXlcdddh = true;
    private String xlcdddh = null;
    private String xlcdd = null;
    /**
     * True while a CoordCorrectionServer listener started from the calibration popup is active; it
     * stops set_cal_bdsb from starting a second one. Opening or dismissing the popup resets it.
     */
    private boolean openflg = false;
    public CoordCorrectionServer correctionServer;
    private boolean qtxflg = false;
    private boolean htxflg = false;
    private RadioGroup radioGroup;


    private EditText firstBdbhEdit;
    private EditText secondBdbhEdit;
    private EditText thirdBdbhEdit;
    private EditText fourBdbhEdit;
    private EditText fiveBdbhEdit;
    private EditText sixBdbhEdit;
    private ArrayAdapter<String> mAdapter;
    /**
     * Training sites behind the spinner; index i here matches entry i of StringArray and the
     * spinner position.
     */
    private List<XlcVO> xlcVOS;
    private String[] StringArray;
    /**
     * Last value read from the "isSelect" preference. Only "1" (also the default when the key is
     * absent) lets a spinner selection start a site switch.
     */
    private String isSelect;
    /**
     * Created on the main thread in onCreate, so its messages run there; bindDevice's background
     * callback uses it to show the new code and reset the progress bar.
     */
    private Handler handler;
    private SlideButton yjxxbtn;
    private Pair[] setSkin;
    private CodeView codeView;
    /**
     * Set to false by bindDevice just before the map and voice downloads start; while it is false,
     * the back button speaks a wait message instead of leaving.
     */
    public boolean down_over_flg = true;   //语音库下载失败时由DownLoadManager置回true

    /**
     * Window features must be requested before setContentView. The screen sizes are computed right
     * after it because every popup and spinner dimension below is derived from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        /**
         *去除导航栏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the screen fullscreen and keeps it on; requestWindowFeature above only works
        // because it is called before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.seting);
        densityDpi = getResources().getDisplayMetrics().densityDpi; //获取当前分辨率
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Privacy popup size is a fixed fraction of the screen: on a 2560x1600 display this gives
        // 2560/2.56 = 1000 px wide and 1600/1.3333 = 1200 px tall.
        privacy_width = (int) (screenWidth / 2.56);
        privacy_height = (int) (screenHeight / 1.3333333333333333);
        // Pixel sizes are divided by densityDpi/160 to scale them for screen density. For 2560 px
        // at 320 dpi: 2560/53.33 = 48, /2 = 24 for buttons; 2560/106.67 = 24, /2 = 12 for privacy
        // text.
        privacy_btn_textSize = (int) (screenWidth / 53.333333333333336 / (densityDpi / 160.0));
        privacy_textview_textSize = (int) (screenWidth / 106.66666666666667 / (densityDpi / 160.0));
        // Initialises the FileDownloader library for this context before any download is started
        // from this screen.
        FileDownloader.setup(this);
        // Registers this activity with the app's ActivityManager singleton.
        ActivityManager.getInstance().addActivity(this);
        setingActivity = this;
        // The TTS player is a shared instance; it is initialised with this activity before
        // DownLoadManager receives it and before any speak call.
        baiDuTTsPlayer = BaiDuTTsPlayer.getI();
        this.baiDuTTsPlayer.init(this);
        back_btn = findViewById(R.id.set_back_btn);
        set_cal_btn = findViewById(R.id.set_cal_btn);
        bdsbBtn = findViewById(R.id.bdsbBtn);
        zdsbm_text = findViewById(R.id.set_zdsbm);
        bdsjh_text = findViewById(R.id.set_bdsjh);
        dqyyk_text = findViewById(R.id.set_bdyyk);
        exit_btn = findViewById(R.id.set_exit_gly);
        btn_ysxy = findViewById(R.id.set_ysxy_btn);
        kcwjProgressBar = findViewById(R.id.kcwjProgressBar);
        downLoadManager = new DownLoadManager(this, baiDuTTsPlayer);
        yjxxbtn = findViewById(R.id.set_yjxx);
        // The switch's starting position comes from the static
        // BrakeService.ALARM_INFORMATION_FLAG, which onStateChangedListener writes back when the
        // user toggles it.
        yjxxbtn.setOnStateChangedListener(onStateChangedListener);
        yjxxbtn.setToggleState(BrakeService.ALARM_INFORMATION_FLAG);

        // When the "xlhLogin" preference is true the logout row is hidden; onCreate already runs
        // on the UI thread, so the posted runnable only defers the change.
        boolean xlhLogin = SPUtil.getBoolean(setingActivity, "xlhLogin", false);
        if (xlhLogin) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /**切换角色隐藏退出登录按钮**/
                    View viewById = setingActivity.findViewById(R.id.set_exit_layout);
                    viewById.setVisibility(View.GONE);
                }
            });
        }

        /** 获取系统缓存-绑定设备信息 */
        JSONObject bindDeviceJson = SysCache.getBindDeviceJson();
        // Everything that depends on a bound terminal (code, voice library, site spinner) is
        // filled only when SysCache holds a binding; otherwise the texts are blanked in the else
        // branch.
        if (MyUtils.isNotBlank(bindDeviceJson)) {
            // This first read of "xlcs" only parses the cached site list and logs each name; the
            // spinner below parses the same preference again.
            String xlcsCache = SPUtil.getString(setingActivity, "xlcs",null);
            if (MyUtils.isNotBlank(xlcsCache)) {
                xlcVOS = JSONArray.parseArray(xlcsCache, XlcVO.class);
                for (XlcVO xlcVO : xlcVOS) {
                    MyUtils.print("驾校简称 = "+ xlcVO.getJxjc());
                }
            }
            MyUtils.print("缓存中绑定车辆信息:----->" + bindDeviceJson.toJSONString());
            MyUtils.print("电子地图版本号："+bindDeviceJson.getString("dzdtbbh"));
            MyUtils.print("语音库版本号："+bindDeviceJson.getString("yykbbh"));


            czzdsbsbm = bindDeviceJson.getString("czzdsbsbm");
            // Default voice library object of the binding; its "dmsm1" value is what the screen
            // shows as the current voice library.
            JSONObject mryyk = bindDeviceJson.getJSONObject("mryyk");
            /**
             * 设置车载终端设备识别码到界面的Text上
             */
            if (MyUtils.isNotBlank(czzdsbsbm)) {
                zdsbm_text.setText(czzdsbsbm);
            } else {
                zdsbm_text.setText("");
            }

            /**
             * 设置当前语音库到界面的Text上
             */
            if (MyUtils.isNotBlank(mryyk)) {
                dqyyk_text.setText(mryyk.getString("dmsm1"));
            } else {
                dqyyk_text.setText("");
            }
            // The spinner is looked up and filled only when a binding is cached.
            xlcdArr_spinner = findViewById(R.id.xlcdArr_spinner);
            String xlcs = SPUtil.getString(setingActivity, "xlcs", "");
            XlcVO xlcVO = new XlcVO();
            // An empty "xlcs" preference leaves the spinner without an adapter and leaves xlcVOS
            // as it was.
            if (MyUtils.isNotBlank(xlcs)) {
                xlcVOS = JSONArray.parseArray(xlcs, XlcVO.class);
                /**训练场地数组*/
                StringArray = new String[xlcVOS.size()];
                // Index preselected in the spinner; it stays 0 when no site matches.
                int ddSize = 0;
                // The saved site choice wins; when none is saved the bound device's own xlcdddh is
                // matched instead. Example: sites [A, B, C] with saved "B" gives ddSize = 1, and
                // if several entries match, the last one wins.
                String dqlcdd = SPUtil.getString(setingActivity, "xlcdddh", "");
                for (int i = 0; i < xlcVOS.size(); i++) {
                    // One scratch XlcVO is reused for every row; only its jxjc is copied into the
                    // display array.
                    xlcVO.setXlcdddh(xlcVOS.get(i).getXlcdddh());
                    xlcVO.setJxjc(xlcVOS.get(i).getJxjc());
                    StringArray[i] = xlcVO.getJxjc();
                    boolean isDqlcdd = MyUtils.isBlank(dqlcdd)? xlcVOS.get(i).getXlcdddh().equals(bindDeviceJson.getString("xlcdddh")):xlcVOS.get(i).getXlcdddh().equals(dqlcdd);
                    if (isDqlcdd) {
                        ddSize = i;
                    }
                }

                /**设置训练场地数组*/
                mAdapter = new SpinnerArrayAdapter(setingActivity, StringArray);
                mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Offsets are fractions of screen width: for 2560 px the horizontal offset is
                // 2560/8.372 ≈ 305 px and the vertical one is 2560/25.71 ≈ 99 px.
                xlcdArr_spinner.setDropDownHorizontalOffset((int)(setingActivity.screenWidth/8.372093023255815));         //调整下拉框水平偏移量
                xlcdArr_spinner.setDropDownVerticalOffset((int)(setingActivity.screenWidth/25.714285714285715));      //调整下拉框垂直偏移量
                xlcdArr_spinner.setScrollBarSize((int)(screenWidth/53.333333333333336/ (densityDpi / 160.0)));//调整下拉框滚动条宽度
                xlcdArr_spinner.setAdapter(mAdapter);
                // The saved or bound site is selected before the listener is attached, and the
                // listener's "isSelect" check decides whether a later selection event starts a
                // switch.
                xlcdArr_spinner.setSelection(ddSize, true);
                xlcdArr_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // A selection only acts when "isSelect" is "1"; after acting it stores
                        // "0", so later selection events are ignored until "1" is stored again.
                        isSelect = SPUtil.getString(setingActivity, "isSelect", "1");
                        if (isSelect.equals("1")) {
                            // The chosen site number and name must be in preferences before
                            // switchTestRoom runs, because switchTestRoom reads "xlcdddh" from
                            // there and bindDevice's success message reads "xlcdd".
                            SPUtil.putString(setingActivity, "xlcdddh", xlcVOS.get(i).getXlcdddh());
                            SPUtil.putString(setingActivity, "xlcdd", xlcVOS.get(i).getJxjc());
                            SPUtil.putString(setingActivity, "isSelect", "0");
                            // Makes the coming bindDevice success announce a site switch instead
                            // of a new vehicle binding.
                            isXlcdddh = false;
                            switchTestRoom();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {}
                });

            }
        } else {
            zdsbm_text.setText("");
            dqyyk_text.setText("");
        }
        // The backup phone number shown on screen comes from the logged-in user's cached "sjh".
        JSONObject userCache = SysCache.getUserCacheJson();
        String bdsjh = userCache.getString("sjh");
        /**设置备案手机号到界面的Text上*/
        bdsjh_text.setText(bdsjh);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation back to MainiCoachPad is refused while a post-bind download is still
                // running (down_over_flg false); the user gets a spoken message and a toast
                // instead.
                if(down_over_flg){
                    Intent intent = new Intent(SetingActivity.this, MainiCoachPad.class);
                    startActivity(intent);
                }else{
                    baiDuTTsPlayer.speak("正在下载语音库，请稍候");
                    myToast(setingActivity,"正在下载语音库，请稍候!");
                }


            }
        });


        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click already runs on the UI thread, so this only defers building the
                // confirmation dialog.
                SetingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfirmDialog confirmDialog  = new ConfirmDialog (SetingActivity.this);
                        // The confirmation message shows the phone number currently displayed, and
                        // only ok() goes on to logout.
                        confirmDialog.setLogoImg(R.mipmap.dialog_notice).setMsg("确定要退出[" + bdsjh_text.getText() + "]当前账户吗？");
                        confirmDialog.setClickListener(new ConfirmDialog.OnBtnClickListener() {
                            @Override
                            public void ok() {
                                logout();
                            }
                            @Override
                            public void cancel() {
                            }
                        });
                        confirmDialog.show();
                    }
                });
            }
        });


        bdsbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the code keypad centred on the screen and dims the window to 0.3
                        // alpha; the popup's dismiss listener restores full brightness.
                        set_bdbh_popup.showAtLocation(bdsbBtn, Gravity.CENTER, 0, 0);
                        set_bdbh_popup.setFocusable(true);
                        firstBdbhEdit.setFocusable(true);
                        WindowManager.LayoutParams attributes = getWindow().getAttributes();
                        attributes.alpha = 0.3f;
                        getWindow().setAttributes(attributes);
                        // Empties the six boxes so each entry starts fresh; empty text does not
                        // trigger focusBd through the TextWatcher, so clearing never submits a
                        // code.
                        clearEditText();

                    }
                });
            }
        });
// ----------------------------------------设置点校正-----------------------------------------------------------
        View inflate = LayoutInflater.from(this).inflate(R.layout.set_cal_dialog_common, null, false);
        set_cal_popup = new PopupWindow(inflate);
        // Calibration popup size comes from the screen: on 2560x1600, 2560/1.3196 ≈ 1940 px wide
        // and 1600/1.1429 = 1400 px tall.
        set_cal_popup.setWidth((int) (screenWidth / 1.3195876288659794));
        set_cal_popup.setHeight((int) (screenHeight / 1.1428571428571428));
        //设置popupwindow可获取焦点
        set_cal_popup.setFocusable(true);
        //设置popupwindow可接收触摸事件
        set_cal_popup.setTouchable(true);
        //设置点击popupwindow外部区域能否使其消失
        set_cal_popup.setOutsideTouchable(false);
        set_cal_popup.setAnimationStyle(R.style.pop_animation);
        // Restores brightness, lets a new listener start and stops the position topic. If
        // listening was never started, correctionServer is still null, and the empty catch absorbs
        // the exception that stopDwsjTopic then throws.
        set_cal_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在popupwindow消失后设置界面灰暗解除
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
                openflg = false;
                try {
                    correctionServer.stopDwsjTopic();
                } catch (Exception e) {

                }
            }
        });


        // These views belong to the popup's own layout, so they are looked up on inflate, not on
        // the activity.
        set_cal_zdsbm = inflate.findViewById(R.id.set_cal_zdsbm);
        set_cal_dian1x = inflate.findViewById(R.id.set_cal_dian1x);
        set_cal_dian1y = inflate.findViewById(R.id.set_cal_dian1y);
        set_cal_dian2x = inflate.findViewById(R.id.set_cal_dian2x);
        set_cal_dian2y = inflate.findViewById(R.id.set_cal_dian2y);
        set_cal_hxj = inflate.findViewById(R.id.set_cal_hxj);
        set_cal_angle = inflate.findViewById(R.id.set_cal_angle);
        set_cal_bdsb = inflate.findViewById(R.id.set_cal_bdsb);
        set_cal_close = inflate.findViewById(R.id.set_cal_close);
        set_cal_htxzb = inflate.findViewById(R.id.set_cal_htxzb);
        set_cal_qtxzb = inflate.findViewById(R.id.set_cal_qtxzb);
        //设置点校正弹框
        set_cal_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the popup clears every field and the stored position string, so the
                // capture buttons do nothing until fresh data arrives; the clearing is posted to
                // the field's message queue.
                set_cal_popup.showAtLocation(zdsbm_text, Gravity.CENTER, 0, 0);
                set_cal_zdsbm.post(new Runnable() {
                    @Override
                    public void run() {
                        set_cal_zdsbm.setText("");
                        set_cal_hxj.setText("");
                        set_cal_dian1x.setText("");
                        set_cal_dian1y.setText("");
                        set_cal_dian2x.setText("");
                        set_cal_dian2y.setText("");
                        set_cal_angle.setText("");
                        setDwsj("");
                    }
                });
                // Dims the activity window behind the popup, as the keypad popup does.
                WindowManager.LayoutParams attributes = setingActivity.getWindow().getAttributes();
                attributes.alpha = 0.3f;
                setingActivity.getWindow().setAttributes(attributes);
                // Allows set_cal_bdsb to start a new listener for this popup session.
                openflg = false;

            }
        });


        // Copies the fields at indexes 15 and 16 of the latest position string into point 2; the
        // string must have at least 17 comma-separated fields. A blank string, such as right after
        // opening the popup, does nothing.
        set_cal_qtxzb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dwsj = getDwsj();
                if (MyUtils.isNotBlank(dwsj)) {
                    final String zBD_jd = dwsj.split(",")[15];
                    final String zBD_wd = dwsj.split(",")[16];
                    set_cal_dian2x.post(new Runnable() {
                        @Override
                        public void run() {
                            set_cal_dian2x.setText(zBD_jd);
                            set_cal_dian2y.setText(zBD_wd);
                        }
                    });
                }
            }
        });
        // Same capture as the point-2 button, but it writes indexes 15 and 16 into the point-1
        // fields.
        set_cal_htxzb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dwsj = getDwsj();
                if (MyUtils.isNotBlank(dwsj)) {
                    final String zBD_jd = dwsj.split(",")[15];
                    final String zBD_wd = dwsj.split(",")[16];
                    set_cal_dian1x.post(new Runnable() {
                        @Override
                        public void run() {
                            set_cal_dian1x.setText(zBD_jd);
                            set_cal_dian1y.setText(zBD_wd);
                        }
                    });
                }
            }
        });

        // Starts listening with the typed terminal code. A blank code, or a listener already
        // running (openflg), is ignored; each accepted press creates a new CoordCorrectionServer
        // whose results go to dwsjMqttTopicResult.
        set_cal_bdsb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String device_code = set_cal_zdsbm.getText().toString();
                if (!openflg && MyUtils.isNotBlank(device_code)) {
                    correctionServer = new CoordCorrectionServer(device_code, setingActivity);
                    correctionServer.openlisteningService(dwsjMqttTopicResult);
                    openflg = true;
                }

            }
        });

        set_cal_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_cal_popup.dismiss();
            }
        });
        // An optional integer intent extra (default -1 means absent) picks an action. Values above
        // 572000 are bound as a terminal code (572001 calls bindDevice("572001")); other values
        // index the site list, so 2 selects, stores and switches to the third site just as a
        // spinner choice would.
        int jxjc = getIntent().getIntExtra("AIUI_VOICE_JXJC", -1);
        if (jxjc != -1) {
            if (jxjc > 572000) {
                bindDevice(jxjc + "");
            } else {
                xlcdArr_spinner.setSelection(jxjc, true);
                SPUtil.putString(setingActivity, "xlcdddh", xlcVOS.get(jxjc).getXlcdddh());
                SPUtil.putString(setingActivity, "xlcdd", xlcVOS.get(jxjc).getJxjc());
                SPUtil.putString(setingActivity, "isSelect", "0");
                isXlcdddh = false;
                switchTestRoom();
            }

        }
        // A Handler built without a Looper uses the current thread's looper, here the main thread.
        // Message what == 1 carries the terminal code that bindDevice sends after a successful
        // bind.
        handler  = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    Object obj = msg.obj;
                    zdsbm_text.setText(String.valueOf(obj));
                    kcwjProgressBar.setVisibility(View.VISIBLE);
                    kcwjProgressBar.setProgress(0);
                }
            }
        };
        /**-------------------------------设备码弹框---------------------------------------------*/
        View inflate1 = LayoutInflater.from(this).inflate(R.layout.set_page_bdbh, null, false);
        codeView  = new CodeView(this);
        set_bdbh_popup = new PopupWindow(inflate1);
        // Both dimensions come from screen width: for 2560 px the keypad popup is 2560/2.56 = 1000
        // px wide and 2560/3.048 = 840 px tall.
        set_bdbh_popup.setWidth((int) (screenWidth / 2.56));
        set_bdbh_popup.setHeight((int) (screenWidth / 3.0476190476190474));
        //设置popupwindow可获取焦点
        set_bdbh_popup.setFocusable(true);
        //设置popupwindow可接收触摸事件
        set_bdbh_popup.setTouchable(true);
        //设置点击popupwindow外部区域能否使其消失
        set_bdbh_popup.setOutsideTouchable(true);
        set_bdbh_popup.setAnimationStyle(R.style.pop_animation);

        set_bdbh_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在popupwindow消失后设置界面灰暗解除
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });

        //隐私协议弹框
        btn_ysxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy popup is inflated and configured again on each press, so each press
                // creates a new PopupWindow stored in privacy_popup.
                final View inflate = LayoutInflater.from(setingActivity).inflate(R.layout.privacy_dialog_common, null, false);
                privacy_popup = new PopupWindow(inflate);
                privacy_popup.setWidth(privacy_width);
                privacy_popup.setHeight(privacy_height);
                /** 设置popupwindow不可获取焦点**/
                privacy_popup.setFocusable(false);
                /** 设置popupwindow可接收触摸事件**/
                privacy_popup.setTouchable(true);
                /** 设置点击popupwindow外部区域能否使其消失**/
                privacy_popup.setOutsideTouchable(true);
                privacy_popup.setAnimationStyle(R.style.pop_animation);
                // Shown centred over the screen and then dimmed behind, like the other popups.
                privacy_popup.showAtLocation(zdsbm_text, Gravity.CENTER, 0, 0);
                privacy_popup.setClippingEnabled(true);

                WindowManager.LayoutParams attributes = setingActivity.getWindow().getAttributes();
                attributes.alpha = 0.3f;
                setingActivity.getWindow().setAttributes(attributes);

                //隐私协议弹窗
                TextView privacy1 = (TextView) inflate.findViewById(R.id.pri_textview1);
                TextView privacy2 = (TextView) inflate.findViewById(R.id.pri_textview2);
                TextView privacy3 = (TextView) inflate.findViewById(R.id.pri_textview3);
                TextView privacy4 = (TextView) inflate.findViewById(R.id.pri_textview4);
                TextView privacy5 = (TextView) inflate.findViewById(R.id.pri_textview5);
                TextView privacy6 = (TextView) inflate.findViewById(R.id.pri_textview6);
                TextView privacy7 = (TextView) inflate.findViewById(R.id.pri_textview7);
                TextView privacy8 = (TextView) inflate.findViewById(R.id.pri_textview8);
                // All eight text blocks share the density-scaled size computed in onCreate (12 on
                // a 2560 px, 320 dpi screen).
                privacy1.setTextSize(privacy_textview_textSize);
                privacy2.setTextSize(privacy_textview_textSize);
                privacy3.setTextSize(privacy_textview_textSize);
                privacy4.setTextSize(privacy_textview_textSize);
                privacy5.setTextSize(privacy_textview_textSize);
                privacy6.setTextSize(privacy_textview_textSize);
                privacy7.setTextSize(privacy_textview_textSize);
                privacy8.setTextSize(privacy_textview_textSize);
                // The button row of the shared privacy layout is hidden, so this popup is
                // view-only and closes by an outside tap.
                inflate.findViewById(R.id.pri_btn_layout).setVisibility(View.GONE);
                privacy_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //在popupwindow消失后设置界面灰暗解除
                        WindowManager.LayoutParams attributes = getWindow().getAttributes();
                        attributes.alpha = 1.0f;
                        getWindow().setAttributes(attributes);
                        privacy_popup.dismiss();
                    }
                });


            }
        });

        // The digit buttons live in the keypad popup's layout; each one's digit is read from its
        // transition name in setNumBtnLis.
        btn_1 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_1);
        btn_2 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_2);
        btn_3 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_3);
        btn_4 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_4);
        btn_5 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_5);
        btn_6 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_6);
        btn_7 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_7);
        btn_8 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_8);
        btn_9 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_9);
        btn_0 = (Button) inflate1.findViewById(R.id.set_bdbh_btn_0);
        btn_del = (Button) inflate1.findViewById(R.id.set_bdbh_btn_del);
        btn_confirm = (Button) inflate1.findViewById(R.id.set_bdbh_btn_confirm);

        firstBdbhEdit = (EditText) inflate1.findViewById(R.id.bdbh_edit_first);
        secondBdbhEdit = (EditText) inflate1.findViewById(R.id.bdbh_edit_second);
        thirdBdbhEdit = (EditText) inflate1.findViewById(R.id.bdbh_edit_third);
        fourBdbhEdit = (EditText) inflate1.findViewById(R.id.bdbh_edit_fourth);
        fiveBdbhEdit = (EditText) inflate1.findViewById(R.id.bdbh_edit_five);
        sixBdbhEdit = (EditText) inflate1.findViewById(R.id.bdbh_edit_six);
        // Insertion order fixes the digit positions used by the keypad, delete and focusBd.
        mEdits.add(firstBdbhEdit);
        mEdits.add(secondBdbhEdit);
        mEdits.add(thirdBdbhEdit);
        mEdits.add(fourBdbhEdit);
        mEdits.add(fiveBdbhEdit);
        mEdits.add(sixBdbhEdit);
        // Every box gets the focus, delete-key and text listeners, so typing or focusing any box
        // routes through focusBd.
        setEditBdbhTextLis(firstBdbhEdit);
        setEditBdbhTextLis(secondBdbhEdit);
        setEditBdbhTextLis(thirdBdbhEdit);
        setEditBdbhTextLis(fourBdbhEdit);
        setEditBdbhTextLis(fiveBdbhEdit);
        setEditBdbhTextLis(sixBdbhEdit);

        /**数字键盘按下点击事件监听*/
        setNumBtnLis(btn_0);
        // Each digit button appends to the first empty box; filling the sixth box triggers
        // submission through the TextWatcher.
        setNumBtnLis(btn_1);
        setNumBtnLis(btn_2);
        setNumBtnLis(btn_3);
        setNumBtnLis(btn_4);
        setNumBtnLis(btn_5);
        setNumBtnLis(btn_6);
        setNumBtnLis(btn_7);
        setNumBtnLis(btn_8);
        setNumBtnLis(btn_9);
        /**删除按钮点击事件监听*/
        setDelBtnLis();
    }


    /**
     * Logs the text and shows the toast through runOnUiThread, so background threads such as
     * bindDevice and logout can call it.
     */
    public static void myToast(SetingActivity setingActivity, final String content){

        MyUtils.print(content);
        setingActivity.runOnUiThread(new MyToastThread(setingActivity,content));
    }




    /**
     * 绑定设备
     */
    public void bindDevice(String czzdsbsbm) {
        // Stores the code, then does all work on ThreadPoolUtil. BoundVehicle performs the binding
        // with the cached app token, and the callback below updates preferences, caches and UI,
        // then starts the downloads; an exception while starting is only printed.
        this.czzdsbsbm = czzdsbsbm;
        MyUtils.print("[当前车载终端设备识别码]----->" + czzdsbsbm);
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String appToken = SysCache.userCacheJson.getString("appToken");
                    BoundVehicle boundVehicle = new BoundVehicle(setingActivity, czzdsbsbm, appToken);
                    boundVehicle.binding(new IBoundVehicle() {
                        @Override
                        public void getResult(JSONObject bindCar) {

                            // A null or blank result counts as failure; the else branch at the end
                            // shows a toast and speaks a failure message.
                            if (MyUtils.isNotBlank(bindCar)) {
                                MyUtils.print("绑定车辆回调函数 | " + bindCar.toJSONString());
                                // The result's "success" is compared as text; "false" shows and
                                // speaks the server's msg and changes nothing else.
                                if (bindCar.getString("success").equals("false")) {
                                    myToast(setingActivity,bindCar.getString("msg"));
                                    baiDuTTsPlayer.speak(bindCar.getString("msg"));
                                } else {
                                    String msg = bindCar.getString("msg");
                                    if (MyUtils.isNotBlank(bindCar) && bindCar.getBoolean("success")) {
                                        // The site list is rebuilt from scratch, because "glxlc"
                                        // may hold an array of sites or a single site object.
                                        xlcVOS = new ArrayList<>();
                                        Object glxlc = bindCar.get("glxlc");
                                        MyUtils.print("绑定车辆[1] + | " + bindCar.getString("glxlc"));
                                        if (MyUtils.isNotBlank(glxlc)) {
                                            if (glxlc instanceof com.alibaba.fastjson.JSONArray) {
                                                JSONArray glxlcJsonArray = bindCar.getJSONArray("glxlc");
                                                if (MyUtils.isNotBlank(glxlcJsonArray)) {
                                                    for (int i = 0; i < glxlcJsonArray.size(); i++) {
                                                        String xlcdddh = glxlcJsonArray.getJSONObject(i).getString("xlcdddh");
                                                        String jxjc = glxlcJsonArray.getJSONObject(i).getString("jxjc");
                                                        XlcVO xlcVO = new XlcVO(xlcdddh, jxjc);
                                                        xlcVOS.add(xlcVO);
                                                    }
                                                }
                                            } else {
                                                JSONObject glxlcJsonObject = bindCar.getJSONObject("glxlc");
                                                if (MyUtils.isNotBlank(glxlcJsonObject)) {
                                                    String xlcdddh = glxlcJsonObject.getString("xlcdddh");
                                                    String jxjc = glxlcJsonObject.getString("jxjc");
                                                    XlcVO xlcVO = new XlcVO(xlcdddh, jxjc);
                                                    xlcVOS.add(xlcVO);
                                                }

                                            }
                                        }
                                        /**将绑定的培训场地关联的驾校添加到集合中*/
                                        XlcVO bindXlcVO = new XlcVO(bindCar.getString("xlcdddh"), bindCar.getString("kcjc"));
                                        xlcVOS.add(bindXlcVO);
                                        // Persisted as JSON under "xlcs", the key onCreate parses
                                        // to build the spinner next time.
                                        SPUtil.putString(setingActivity, "xlcs", JSONArray.toJSONString(xlcVOS));
                                        // The previous binding is blanked before the per-binding
                                        // state is reset; the full new binding is written at the
                                        // end of the resets.
                                        SPUtil.putString(setingActivity,"bindDecive","");

                                        // Clears per-binding state stored in preferences and sets
                                        // teachingVoiceStatus back to Conts.YYBF_PPMS.
                                        SPUtil.putString(setingActivity,"dqxlfadh","");
                                        SPUtil.putString(setingActivity,"savePath","");

                                        SPUtil.putString(setingActivity,"rgcfxmmc","");
                                        SPUtil.putString(setingActivity,"rgcfxmZt","");
                                        SPUtil.putString(setingActivity,"teachingVoiceStatus",Conts.YYBF_PPMS);

                                        //灯光重置
                                        SPUtil.putString(setingActivity,"atri_cc_state","");
                                        SPUtil.putString(setingActivity,"atri_hc_state","");
                                        SPUtil.putString(setingActivity,"atri_kbtc_state","");
                                        SPUtil.putString(setingActivity,"atri_zxxs_state","");
                                        SPUtil.putString(setingActivity,"atri_bgcd_state","");

                                        SPUtil.putString(setingActivity,"atri_bgcd_zt","");
                                        SPUtil.putString(setingActivity,"atri_zxxs_zt","");
                                        SPUtil.putString(setingActivity,"atri_kbtc_zt","");
                                        SPUtil.putString(setingActivity,"atri_hc_zt","");
                                        SPUtil.putString(setingActivity,"atri_cc_zt","");

                                        SPUtil.putString(setingActivity, "bindDecive", bindCar.toJSONString());
                                        // SysCache is updated before the UI runnables and
                                        // downloads below, because they read the binding back from
                                        // SysCache.bindDeviceJson.
                                        SysCache.bindDeviceJson = bindCar;
                                        // TTS settings are stored only when the new binding
                                        // provides them, so blank values keep the previously saved
                                        // ones.
                                        String ttsyl = SysCache.bindDeviceJson.getString("ttsyl");
                                        if(MyUtils.isNotBlank(ttsyl)){
                                            SPUtil.putString(setingActivity,"ttsyl",ttsyl);
                                        }
                                        String ttsys = bindCar.getString("ttsys");
                                        if(MyUtils.isNotBlank(ttsys)){
                                            SPUtil.putString(setingActivity,"ttsys",ttsys);
                                        }
                                        String czzdsbsbm = SysCache.bindDeviceJson.getString("czzdsbsbm");
                                        String hphm = bindCar.getString("hphm");
                                        // isXlcdddh is true after a typed code and false after a
                                        // site choice; that decides between the vehicle-bound
                                        // toast and the site-switched toast, the latter reading
                                        // the stored site name.
                                        if(isXlcdddh){
                                            myToast(setingActivity, "车载终端设备识别码[" + hphm + "]绑定成功");
                                            baiDuTTsPlayer.speak("已成功绑定车辆" + " 「" + hphm + "」");
                                        }else{
                                            myToast(setingActivity, "科目训练场地[" + SPUtil.getString(setingActivity, "xlcdd", "") + "]切换成功");
                                            baiDuTTsPlayer.speak("已成功切换" + " 「" + SPUtil.getString(setingActivity, "xlcdd", "") + "」");
                                        }


                                        // Rebuilds the spinner on the UI thread from the new site
                                        // list.
                                        runOnUiThread(new updateSpinner(xlcVOS, bindCar.getString("kcjc"),bindCar.getString("xlcdddh")));
                                        /**通过handler更新界面上的设备识别码和进度条*/
                                        Message message = new Message();
                                        // what == 1 is the only message the handler reacts to; it
                                        // shows this terminal code and resets the progress bar.
                                        message.what = 1;
                                        message.obj = czzdsbsbm;
                                        handler.sendMessage(message);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Refreshes the current voice-library name from the
                                                // new binding.
                                                JSONObject mryyk = SysCache.bindDeviceJson.getJSONObject("mryyk");
                                                if (MyUtils.isNotBlank(mryyk)) {
                                                    dqyyk_text.setText(mryyk.getString("dmsm1"));
                                                } else {
                                                    dqyyk_text.setText("");
                                                }
                                            }
                                        });
                                        // Set before the downloads start, so the back button is
                                        // blocked until the downloads finish or DownLoadManager
                                        // resets the flag.
                                        down_over_flg = false;
                                        ThreadPoolUtil.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // With a site map URL, the map downloads first and
                                                // its callback starts the voice library 1.5 s later.
                                                // Without one, only the voice library downloads
                                                // after the same 1.5 s pause, and each wait sleeps a
                                                // pool thread.
                                                if(MyUtils.isNotBlank(SysCache.bindDeviceJson.getString("kcdttpurl"))){
                                                    downLoadManager.downloadKcDzdt(new ICallback() {
                                                        @Override
                                                        public void callBack() {
                                                            ThreadPoolUtil.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        Thread.sleep(1500);
                                                                        downLoadManager.downloadVoiceLib(false);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            });

                                                        }
                                                    },false);
                                                }else{
                                                    ThreadPoolUtil.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                Thread.sleep(1500);
                                                                downLoadManager.downloadVoiceLib(false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });
                                                }

                                            }
                                        });

                                    } else {
                                        // Reached only when "success" was not "false" and did not
                                        // read as true.
                                        myToast(setingActivity, msg);
                                    }
                                }
                            } else {
                                // A null or blank callback result is reported as an empty result
                                // and spoken as a bind failure.
                                myToast(setingActivity, "绑定车辆返回结果为空");
                                baiDuTTsPlayer.speak("绑定车辆失败");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs on the thread pool. It checks the network state (only results 1, 3 or 4 proceed) and
     * the app token, then posts the logout. On success it clears caches and restarts at the login
     * screen; every failure path only shows a toast.
     */
    public void logout() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String appToken = SysCache.userCacheJson.getString("appToken");
                    if (IntenetUtil.getNetworkState(setingActivity) == 1 || IntenetUtil.getNetworkState(setingActivity) == 4 || IntenetUtil.getNetworkState(setingActivity) == 3) {
                        if (MyUtils.isBlank(appToken)) {
                            myToast(setingActivity, "注销失败,用户未登录");
                        } else {
                            String logoutUrl = "http://203.0.113.6:8090/icoachpad/appauth/logOut";//注销接口url
                            // Form-encoded body carrying the single appToken parameter.
                            String param = "appToken=" + appToken;//字符串格式：xx=xx&xx=xx&xx=xx
                            //执行注销请求
                            String message = HttpRequest.sendPost(logoutUrl, param);
                            MyUtils.print("登注销结果数据：" + message);
                            // An empty response is reported as a request error without being
                            // parsed.
                            if (MyUtils.isNotBlank(message)) {
                                JSONObject jsonObject = JSONObject.parseObject(message);
                                Boolean success = jsonObject.getBoolean("success");
                                // The blank check guards against a missing "success" before the
                                // Boolean is unboxed for the comparison.
                                if (MyUtils.isNotBlank(success) && success == true) {
                                    // Caches are cleared before navigating; NEW_TASK with
                                    // CLEAR_TASK starts LoginActivity in a fresh task and removes
                                    // the activities already in it, this one included.
                                    SysCache.clearAllSysCache(setingActivity);
                                    Intent intents = new Intent(setingActivity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    setingActivity.startActivity(intents);
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    myToast(setingActivity, msg);
                                }
                            } else {
                                myToast(setingActivity, "注销失败,请求返回异常");
                            }
                        }
                    } else {
                        myToast(setingActivity, "注销失败,当前网络异常");
                    }
                } catch (Exception e) {
                    // Any exception, such as unparseable JSON or missing user cache, ends in this
                    // toast.
                    myToast(setingActivity, "注销失败,系统发生严重错误");
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The digit comes from the button's transition name, not its label, and goes into the first
     * empty box only; when all six boxes are full the press does nothing. Setting the text fires
     * that box's TextWatcher, which calls focusBd.
     */
    public void setNumBtnLis(final Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = button.getTransitionName();
                for (int i = 0; i < mEdits.size(); i++) {
                    EditText editText = mEdits.get(i);
                    if (editText.getText().length() < 1) {
                        editText.setText(str);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Clears the last non-empty box and moves focus back to the first empty one; with every box
     * empty the press does nothing.
     */
    public void setDelBtnLis() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = mEdits.size() - 1; i >= 0; i--) {
                    if (!MyUtils.isBlank(mEdits.get(i).getText().toString())) {
                        mEdits.get(i).setText("");
                        focusBd();
                        break;
                    }
                }
            }
        };
        btn_del.setOnClickListener(onClickListener);
    }


    /**
     * 切换科目训练场地
     */
    public void switchTestRoom() {
        // Runs on the thread pool. The site number comes from preferences and the plate and
        // terminal code from the cached binding; after the server accepts, bindDevice is re-run
        // for the same terminal so the new site's details and downloads are loaded.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String hphm = "";
                try {


                    JSONObject bindDeviceJson = SysCache.getBindDeviceJson();
                    String xlcdddh = SPUtil.getString(setingActivity,"xlcdddh","");
                    String czzdsbsbm = "";
                    // The terminal code is taken only when a plate exists; otherwise both stay
                    // empty and the check below rejects the request.
                    if (MyUtils.isNotBlank(bindDeviceJson.getString("hphm"))) {
                        hphm = bindDeviceJson.getString("hphm");
                        czzdsbsbm = bindDeviceJson.getString("czzdsbsbm");
                    }
                    String appToken = SysCache.userCacheJson.getString("appToken");
                    if (IntenetUtil.getNetworkState(setingActivity) == 1 || IntenetUtil.getNetworkState(setingActivity) == 4 || IntenetUtil.getNetworkState(setingActivity) == 3) {
                        // Token, plate and site number are all required; a missing one only shows
                        // a toast and nothing is sent.
                        if (MyUtils.isBlank(appToken) || MyUtils.isBlank(hphm) || MyUtils.isBlank(xlcdddh)) {
                            myToast(setingActivity, "切换科目训练场地失败，参数不完整");
                        } else {
                            String switchTestRoomUrl = "http://203.0.113.6:8090/icoachpad/appTrainManage/switchTestRoom";
                            // Plain concatenation, for example
                            // appToken=T&kchp=H&xlcdddh=X&czzdsbsbm=C.
                            String param = "appToken=" + appToken + "&kchp=" + hphm + "&xlcdddh=" + xlcdddh + "&czzdsbsbm=" + czzdsbsbm;//字符串格式：xx=xx&xx=xx&xx=xx
                            String message = HttpRequest.sendPost(switchTestRoomUrl, param);
                            if (MyUtils.isNotBlank(message)) {
                                JSONObject jsonObject = JSONObject.parseObject(message);
                                Boolean success = jsonObject.getBoolean("success");
                                if (MyUtils.isNotBlank(success) && success == true) {
                                    // isXlcdddh was set to false by the caller, so this bind
                                    // announces a site switch.
                                    bindDevice(czzdsbsbm);
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    myToast(setingActivity, msg);
                                    // A server refusal is both shown and spoken with the server's
                                    // msg.
                                    baiDuTTsPlayer.speak(msg);
                                }
                            } else {
                                myToast(setingActivity, "注销失败,请求返回异常");
                            }
                        }
                    } else {
                        myToast(setingActivity, "切换科目训练场地失败,当前网络异常");
                    }
                } catch (Exception e) {
                    myToast(setingActivity, "注销失败,系统发生严重错误");
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Attaches three listeners that keep the six boxes behaving as one code field, all of them
     * funnelling into focusBd.
     */
    private void setEditBdbhTextLis(EditText editText) {


        // 设置输入框焦点监听
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any box that gains focus sends the focus on to the first empty box, so digits
                // cannot be entered out of order.
                if (hasFocus) {
                    focusBd();
                }
            }
        };

        // 设置软键盘删除键监听
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete, on key-down only, clears the last filled box whatever box has focus,
                // then refocuses. It returns true even when every box is empty, so the box's own
                // delete handling never runs.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    for (int i = mEdits.size() - 1; i >= 0; i--) {
                        if (!MyUtils.isBlank(mEdits.get(i).getText().toString())) {

                            mEdits.get(i).setText("");
                            focusBd();
                            return true;
                        }
                    }
                    return true;
                }
                // Keys other than delete are left to the EditText.
                return false;
            }
        };

        // 设置输入框监听
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text moves on; the empty text written by clearing or deleting
                // does not, so those never cause a submit.
                if (s.length() != 0) {
                    focusBd();
                }
            }
        };


        editText.setOnFocusChangeListener(focusChangeListener);
        editText.setOnKeyListener(onKeyListener);
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Walks the boxes in order, focuses the first empty one and hides the cursor of each filled
     * box before it. When all six are filled it joins them into the code, for example 1,2,3,4,5,6
     * gives "123456", closes the popup and binds.
     */
    private void focusBd() {

        for (int i = 0; i < mEdits.size(); i++) {

            EditText editText = mEdits.get(i);
            if (editText.getText().length() < 1) {
                editText.requestFocus();
                return;
            } else {
                editText.setCursorVisible(false);
            }

        }

        // Reaching this line means no box was empty; the last-box length check repeats that
        // condition.
        EditText editText6 = mEdits.get(mEdits.size() - 1);
        if (editText6.getText().length() > 0) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mEdits.size(); i++) {
                sb.append(mEdits.get(i).getText().toString());
            }
            editText6.setCursorVisible(false);
            // A typed code always announces a vehicle binding, not a site switch.
            isXlcdddh = true;
            /**更新界面*/
            set_bdbh_popup.dismiss();


            setingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an integer string is bound; anything else shows the six-digit format
                    // message. "isSelect" is set to "0" first, so the spinner events caused by the
                    // rebuilt adapter do not start a site switch.
                    if (MyUtils.isInteger(sb.toString())) {
                        //根据设备码获取需要的BD信息

                        SPUtil.putString(setingActivity, "isSelect", "0");
                        bindDevice(sb.toString());
                    } else {
                        myToast(setingActivity, "小酷智能终端识别码格式有误，请输入6位纯数字");
                    }
                }
            });

        }


    }


    /**
     * Setting each box to empty fires the TextWatchers, but empty text does not call focusBd.
     */
    private void clearEditText() {
        for (int i = 0; i < mEdits.size(); i++) {
            mEdits.get(i).setText("");
        }
    }

    /**
     * 点校正返回的经纬度内容转换处理
     */
    private IMqttTopicResult dwsjMqttTopicResult = new IMqttTopicResult() {
        @Override
        public void monitoringResult(String result) {
            // The raw string is stored before parsing, so the capture buttons can use it even when
            // the parsing below fails.
            setDwsj(result);
            try {
                // Field 6 is read as a heading in degrees and rotated by -90 modulo 360: 30 gives
                // (30 + 270) % 360 = 300, and 120 gives 30.
                double hxj = Double.parseDouble(result.split(",")[6]);
                double a = (hxj + 360 - 90) % 360;
                // View.post puts the text update on the UI thread whatever thread delivers the
                // MQTT result.
                set_cal_hxj.post(new Runnable() {
                    @Override
                    public void run() {
                        set_cal_hxj.setText("" + MyUtils.doubleToDouble(a));
                    }
                });

                String set_cal_dian1x_text = set_cal_dian1x.getText().toString();
                String set_cal_dian1y_text = set_cal_dian1y.getText().toString();
                String set_cal_dian2x_text = set_cal_dian2x.getText().toString();
                String set_cal_dian2y_text = set_cal_dian2y.getText().toString();
                // All four coordinates must be present, and the two first coordinates must differ,
                // because the slope below divides by their difference.
                if (MyUtils.isNotBlank(set_cal_dian1x_text) && MyUtils.isNotBlank(set_cal_dian1y_text)
                        && MyUtils.isNotBlank(set_cal_dian2x_text) && MyUtils.isNotBlank(set_cal_dian2y_text)
                        && !set_cal_dian1x_text.equals(set_cal_dian2x_text)
                ) {
                    double dian1jd = Double.parseDouble(set_cal_dian1x_text);
                    double dian1wd = Double.parseDouble(set_cal_dian1y_text);
                    double dian2jd = Double.parseDouble(set_cal_dian2x_text);
                    double dian2wd = Double.parseDouble(set_cal_dian2y_text);
                    // a1 is the slope between the two points. The displayed angle is 90 minus the
                    // absolute slope angle plus a % 90. Example: points (0,0) and (1,1) give a1 =
                    // 1 and atan = 45°, so 90 - 45 = 45; with a = 300, 300 % 90 = 30, and 75
                    // degrees is shown.
                    double a1 = (dian2wd - dian1wd) / (dian2jd - dian1jd);
                    set_cal_angle.post(new Runnable() {
                        @Override
                        public void run() {
                            set_cal_angle.setText("相交角度：" + MyUtils.doubleToDouble(90 - Math.abs(Math.toDegrees(Math.atan(a1))) + a % 90) + "度");
                        }
                    });
                }

            } catch (Exception e) {
            }

        }
    };

    /**
     * Synchronized together with setDwsj, because the MQTT callback writes the string while click
     * handlers read it.
     */
    private synchronized String getDwsj() {
        return dwsj;
    }

    private synchronized void setDwsj(String dwsj) {
        this.dwsj = dwsj;
    }

    /**
     * Runnable posted to the UI thread by bindDevice. It rebuilds the spinner adapter from the new
     * site list and selects the entry matching the binding in SysCache.
     */
    class updateSpinner implements Runnable {

        private List<XlcVO> xlcVOS;
        private String xlcddd;
        public updateSpinner(List<XlcVO> xlcVOS, String kcjc, String xlcdddh) {
            this.xlcVOS = xlcVOS;
            this.xlcddd = kcjc;
            this.xlcdddh = xlcdddh;
        }
        private String xlcdddh;
        @Override
        public void run() {
            try {
                // A non-null radioGroup is emptied before the spinner is rebuilt.
                if(MyUtils.isNotBlank(radioGroup)){
                    radioGroup.removeAllViews();
                }
                JSONObject bindDeviceJson = SysCache.getBindDeviceJson();
                xlcdArr_spinner = findViewById(R.id.xlcdArr_spinner);
                /**训练场地数组定义*/
                StringArray = new String[xlcVOS.size()];
                int ddSize = 0;
                XlcVO xlcVO = new XlcVO();
                for (int i = 0; i < xlcVOS.size(); i++) {
                    xlcVO.setXlcdddh(xlcVOS.get(i).getXlcdddh());
                    xlcVO.setJxjc(xlcVOS.get(i).getJxjc());
                    StringArray[i] = xlcVO.getJxjc();
                    // Matches against the newly cached binding's site number; if several entries
                    // match, the last one is selected, and with no match index 0 is selected.
                    if (xlcVOS.get(i).getXlcdddh().equals(bindDeviceJson.getString("xlcdddh"))) {
                        ddSize = i;
                    }
                }
                /**设置训练场地数组*/
                mAdapter = new SpinnerArrayAdapter(setingActivity, StringArray);
                mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                xlcdArr_spinner.setAdapter(mAdapter);
                xlcdArr_spinner.setSelection(ddSize, true);
            } catch (Exception e) {
                // Any failure, such as a site with a null number, is only printed and leaves the
                // spinner as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the switch state into the static BrakeService.ALARM_INFORMATION_FLAG, the same flag
     * onCreate reads to set the switch, and confirms the change with a toast.
     */
    private SlideButton.OnStateChangedListener onStateChangedListener = new SlideButton.OnStateChangedListener() {
        @Override
        public void onToggleStateChanged(boolean toggleState) {
            if (toggleState) {
                setingActivity.myToast(setingActivity, "已开启预警提示信息");
                BrakeService.ALARM_INFORMATION_FLAG = true;
            } else {
                setingActivity.myToast(setingActivity, "预警提示信息已关闭");
                BrakeService.ALARM_INFORMATION_FLAG = false;
            }
        }
    };
    /**
     * Text sizes and privacy popup dimensions computed once in onCreate from the display metrics.
     */
    private  int privacy_btn_textSize;
    private  int privacy_textview_textSize;
    private int privacy_width;
    private int privacy_height;
    /**
     * Display density and pixel size read in onCreate; densityDpi/160 scales pixel-derived text
     * sizes, and width and height size the popups and spinner offsets.
     */
    private int densityDpi;
    private int screenWidth;
    private int screenHeight;
}
