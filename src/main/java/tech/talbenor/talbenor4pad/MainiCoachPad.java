/*
 * Drives the app's main full-screen activity. After the window first gains focus it builds the
 * widgets and service objects, loads the cached login, posts an app-init request and binds the
 * cached vehicle, which starts MQTT topic listeners. Background work runs on ThreadPoolUtil
 * threads and comes back through the handler field, whose message codes send vehicle signals,
 * heartbeats, training data, teaching content and a once-per-second run-time tick to
 * TrainingControlServer, TeachingServer, MainInfo, BrakeService and CutImg on the UI thread. A
 * four-box PIN popup guards the settings page in production mode. A second popup shows six
 * manually triggered project buttons, whose state comes from the saved "rgcfxmZt" string. State is
 * shared through SPUtil preferences, SysCache static JSON and static flags read by worker loops.
 */
package tech.talbenor.talbenor4pad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.hb.dialog.dialog.ConfirmDialog;
import com.hb.dialog.dialog.LoadingDialog;
import com.liulishuo.filedownloader.FileDownloader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import tech.talbenor.farmework.init.SystemInit;
import tech.talbenor.farmework.logutils.CrashSaver;
import tech.talbenor.farmework.manager.ActivityManager;
import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.modules.aivoice.AIUIVoice;
import tech.talbenor.modules.console.PrintConsole;
import tech.talbenor.modules.customview.CustomeDilaogKfnr;
import tech.talbenor.modules.customview.CustomeToast;
import tech.talbenor.modules.cutimg.CutImg;
import tech.talbenor.modules.main.MainInfo;
import tech.talbenor.modules.mqtt.IMqttTopicResult;
import tech.talbenor.modules.mqtt.MonitorControl;
import tech.talbenor.modules.mqtt.TrainMqtt;
import tech.talbenor.modules.timer.TimerManger;
import tech.talbenor.modules.user.UserLoginStatus;
import tech.talbenor.modules.xlkz.MtpService;
import tech.talbenor.modules.xlkz.TeachingServer;
import tech.talbenor.modules.xlkz.TrainingControlServer;
import tech.talbenor.modules.xlkz.utils.BrakeService;
import tech.talbenor.modules.xlkz.utils.VoiceQueueUtils;

/**
 * Most fields are public, and the activity hands itself to module classes such as MainInfo,
 * TrainingControlServer, TeachingServer, CutImg and MtpService. Nearly every field is assigned
 * lazily, in initView, onWindowFocusChanged or bindDevice, rather than in a constructor.
 */
public class MainiCoachPad extends AppCompatActivity {

    /**
     * Static switch set in bindDevice, true only when the bound vehicle JSON has ycsc equal to
     * "1". While it is true, every code-5 vehicle signal in the handler is also passed to
     * BrakeService.doBrake.
     */
    public static boolean YCSC_FLAG = false;

    /**
     * Both display values are read once from DisplayMetrics on the first focus gain. screenWidth
     * must hold its value before initView runs, because both popups are sized from it.
     */
    public int densityDpi;
    public int screenWidth;
    public ImageView imageView;
    /**
     * Run-time seconds counter, written and read only by the runTime worker thread, which formats
     * it into each code-9 message.
     */
    public long elapsed = 0L;
    /**
     * Gate for the logout confirmation: a main_quit click that passes the training-status check
     * still opens the dialog only when this is true.
     */
    public boolean isquit = false;
    public Banner initBanner;
    public MyImageLoader mMyImageLoader;
    public ArrayList<Bitmap> imagePath2;
    public ArrayList<Integer> imagePath;
    public RelativeLayout jjdview;
    public LinearLayout lhscview;
    public   ImageView atri_left;
    public   ImageView atri_right;
    /**
     * Static loop condition for the runTime worker. onCreate sets it to true, and onDestroy sets
     * it to false inside its trainMqtt branch, which ends the once-per-second ticks.
     */
    public static boolean mainPadPageFlag = true;
    public RelativeLayout main_layout;
    public  ImageView  xlkzBtn;
    public ImageButton xlkzXyBtn;
    public  Button set_btn;
    public Button check_update_btn;
    public  Button show_atri;
    public  Button start_mndgks;
    public  Button start_sczbks;
    public  Button  xlfa_btn;
    public  ImageView  mainHeadImg;
    public  TextView yxsj;
    public ImageView voice_logo;
    public  TextView voice_listen,voice_zt;
    public  Button  voice_close;
    public TextView bbhTextView;
    public RelativeLayout main_quit;
    public RelativeLayout layout_rgcfxm;
    public RelativeLayout layout_sc;
    public RelativeLayout layout_lhq;
    public TextView main_sjh;
    public TextView sjjx_text_tip;
    public RelativeLayout sjjx_layout_toast_kfnr;
    public Button  btn_del;
    public Button  btn_confirm;
    public CustomeDilaogKfnr dialog_kfnr;
    /**
     * Receives vehicle signals, heartbeats and training data from the handler (codes 5 to 10). It
     * is created before initAppData, so it exists before any MQTT message can arrive.
     */
    public TrainingControlServer trainingControl;


    public   RelativeLayout   mndgks_layout;
    public   RelativeLayout   sczbks_layout;

    public   RelativeLayout   atri_layout;

    public   Button   atri_btn_yincang;
    public    Button   atri_btn_cc;
    public    Button   atri_btn_hc;
    public    Button   atri_btn_kbtc;
    public    Button   atri_btn_jjd;
    public    Button   atri_btn_zxxs;
    public    Button   atri_btn_bgcd;

    public    ImageView   atri_img_cc;
    public    ImageView   atri_img_hc;
    public    ImageView   atri_img_kbtc;
    public    ImageView   atri_img_jjd;
    public    ImageView   atri_img_zxxs;
    public    ImageView   atri_img_bgcd;




    /**
     * Popup with the six manual-trigger project buttons. While it shows, atri_layout is hidden,
     * and its dismiss listener restores the window alpha and shows the bar again.
     */
    public   PopupWindow    atri_popup;
    /**
     * PIN-entry popup for the settings page. The window is dimmed to 0.3 alpha while it shows, and
     * the dismiss listener restores 1.0.
     */
    public   PopupWindow    set_pwd_popup;
    public   LoadingDialog loadingDialog;
    public   AIUIVoice aiuiVoice;
    public   TrainMqtt   trainMqtt;
    public   BaiDuTTsPlayer baiDuTTsPlayer;
    public   CutImg cutImg;
    /**
     * Used by the handler only while YCSC_FLAG is on, to act on each vehicle signal.
     */
    public   BrakeService  brakeService;
    public   MainInfo  mi;
    public   MtpService  mtp;
    public   TeachingServer  teachingServer;
    public  PrintConsole   printConsole;
    public  CustomeToast  toast;
    public  Button btn_1,btn_2,btn_3,btn_4,btn_5,btn_6,btn_7,btn_8,btn_9,btn_0;
    public  EditText  firstEdit,secondEdit,thirdEdit,fourEdit;
    public    CodeView   codeView;
    public  MainiCoachPad mainiCoachPad;
    /**
     * Download link from the latest checkVersion response. It is set on a worker thread and read
     * later by the update dialog's ok callback on the UI thread.
     */
    public  String testVersionDownloadUrl;
    public TextView jxyynr_textView;
    public ViewStub jxyynr_stub;
    public ViewStub ksxm_icon_stub;
    public ViewStub mndgks_stub;
    public ViewStub atri_stub;
    public ViewStub voice_stub;
    public ViewStub kfnr_stub;
    public ViewStub sczb_stub;
    public RelativeLayout voice_layout;
    public ImageView jxyynr_img;
    public RelativeLayout jxyynr_layout;
    /**
     * Daemon timer created on each bind of a vehicle and handed to TimerManger. onDestroy cancels
     * it when present.
     */
    public Timer loginWindowTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Only window setup happens here. Widgets and services are created later, on the first
        // onWindowFocusChanged, behind the show_flag guard.
        try {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, otherwise the platform throws
            // once content has been added. That is why it is the first step after super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.main);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Self-reference used by the inner classes and helpers in place of MainiCoachPad.this.
            mainiCoachPad = this ;
            CrashSaver.init(this);
            mainPadPageFlag = true;
            // When the app is already running and the launcher starts it again, Android can place
            // a fresh copy of this activity on top of the existing task. Finishing an instance
            // that is not the task root and came from the launcher MAIN intent leaves the user on
            // the running copy.
            if (!this.isTaskRoot()) {
                Intent mainIntent = getIntent();
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) &&action!=null&& action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        }catch (Exception  e){
            e.printStackTrace();
        }
    }

    /**
     * Guard that lets the heavy setup in onWindowFocusChanged run for the first focus gain only.
     * Focus returns many times later (dialogs, popups, coming back from home), and each stub can
     * be inflated only once.
     */
    boolean  show_flag = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus && !show_flag) {
            try {
                // The metrics are captured before initView, which divides screenWidth to size both
                // popups.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                densityDpi =dm.densityDpi;
                screenWidth = dm.widthPixels;
                // printConsole and toast are created first because initView, initAppData and
                // myToast all use them.
                printConsole = new PrintConsole(this);
                toast = new CustomeToast(mainiCoachPad) ;
                // The flag is set before the rest of the setup, so an exception part-way through
                // is only printed and the setup is not retried on the next focus gain.
                show_flag = true;
                initView();
                runTime();
                dialog_kfnr = new CustomeDilaogKfnr(mainiCoachPad);
                ActivityManager.getInstance().addActivity(this);
                // trainingControl and teachingServer must exist before initAppData starts the
                // chain that opens the MQTT listeners, because handler codes 5 to 11 call into
                // them.
                trainingControl = new TrainingControlServer( this);
                teachingServer =  new TeachingServer( this);
                SDKInitializer.setCoordType(CoordType.BD09LL);
                FileDownloader.setup(this);
                // The TTS singleton is initialised before initAppData, whose worker speaks the
                // welcome and network-status messages through it.
                baiDuTTsPlayer = BaiDuTTsPlayer.getI();
                baiDuTTsPlayer.init(this);
                // mi is used by handler code 1 (setUserInfo) and code 5 (carInfo), and by
                // bindDevice, so it is created before initAppData.
                mi = new MainInfo(this);
                brakeService = new BrakeService(this);
                // initAppData returns quickly after queueing its network work. mtp is assigned
                // right after, and the start_mndgks and start_sczbks clicks call it.
                initAppData();
                mtp = new MtpService(mainiCoachPad);

            }catch (Exception  e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Fills the banner with three bundled drawables, 3000 ms per slide, zoom-out transition and
     * auto-play. In the shown code it is called only from bindDevice, when no vehicle is bound.
     */
    public void initData(){
        imagePath = new ArrayList<Integer>();
        imagePath2 = new ArrayList<Bitmap>();
        imagePath.add(R.drawable.drivecarousel01);
        imagePath.add(R.drawable.drivecarousel02);
        imagePath.add(R.drawable.drivecarousel03);

        mMyImageLoader = new MyImageLoader();
        initBanner = (Banner)mainiCoachPad.findViewById(R.id.banner);
        initBanner.setBannerStyle(0);
        initBanner.setImageLoader(mMyImageLoader);
        initBanner.setBannerAnimation(Transformer.ZoomOutSlide);
        initBanner.setDelayTime(3000);
        initBanner.isAutoPlay(true);
        initBanner.setIndicatorGravity(6);
        initBanner.setImages(imagePath);
        initBanner.start();
    }

    /**
     * Looks up every widget, builds both popups and wires all listeners. It runs once, from
     * onWindowFocusChanged, after screenWidth is known.
     */
    public void initView(){
        main_layout = (RelativeLayout) findViewById(R.id.main_layout) ;
        ksxm_icon_stub=(ViewStub)findViewById(R.id.ksxm_icon_stub);
        mndgks_stub=(ViewStub)findViewById(R.id.mndgks_stub);
        sczb_stub=(ViewStub)findViewById(R.id.sczb_stub);
        atri_stub=(ViewStub)findViewById(R.id.atri_stub);
        voice_stub=(ViewStub)findViewById(R.id.voice_each_other);
        jxyynr_stub=(ViewStub)findViewById(R.id.jxyynr_stub);
        kfnr_stub=(ViewStub)findViewById(R.id.kfnr_stub);

        // Each ViewStub is inflated before the lookups below. Until inflation its layout is not in
        // the view hierarchy, so findViewById on main_layout would return null for those widgets.
        ksxm_icon_stub.inflate();
        mndgks_stub.inflate();
        sczb_stub.inflate();
        atri_stub.inflate();
        voice_stub.inflate();
        jxyynr_stub.inflate();
        kfnr_stub.inflate();

        jxyynr_img = (ImageView)main_layout.findViewById(R.id.jxyynr_img);
        jxyynr_layout = (RelativeLayout) main_layout.findViewById(R.id.jxyynr_layout);
        jxyynr_textView =(TextView)  main_layout.findViewById(R.id.tip_text);
        // Marquee scrolling only runs while the TextView is selected. setSelected(true) together
        // with MARQUEE ellipsize keeps the tip scrolling, and a repeat limit of -1 repeats it
        // without end.
        jxyynr_textView.setFocusable(true);
        jxyynr_textView.getPaint().setFakeBoldText(true);
        jxyynr_textView.setSelected(true);
        jxyynr_textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        jxyynr_textView.setMarqueeRepeatLimit(-1);
        // Black background with 8 px rounded corners, built in code instead of a drawable
        // resource.
        GradientDrawable gd_jxyynr_textView = new GradientDrawable();
        gd_jxyynr_textView.setColor(Color.parseColor("#000000"));
        gd_jxyynr_textView.setCornerRadius(8f);
        jxyynr_textView.setBackground(gd_jxyynr_textView);
        atri_left = (ImageView) main_layout.findViewById(R.id.atri_img_left) ;
        show_atri = (Button)main_layout.findViewById(R.id.show_atri) ;
        atri_layout = (RelativeLayout)  main_layout.findViewById(R.id.atri_layout) ;
        mndgks_layout = (RelativeLayout)  main_layout.findViewById(R.id.mndgks_layout) ;
        sczbks_layout = (RelativeLayout)  main_layout.findViewById(R.id.sczbks_layout) ;
        voice_layout = (RelativeLayout)  main_layout.findViewById(R.id.voice_each_other_layout) ;
        voice_logo= (ImageView) main_layout.findViewById(R.id.voice_logo) ;
        voice_zt= (TextView) main_layout.findViewById(R.id.voice_zt) ;
        voice_listen= (TextView) main_layout.findViewById(R.id.voice_listen_text) ;
        voice_close= (Button) main_layout.findViewById(R.id.voice_close) ;
        voice_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting the hide lets the slide-out animation be attached first, so it plays as
                // the layout goes to GONE.
                voice_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        Animation voice_layout_anim_gone = AnimationUtils.loadAnimation(mainiCoachPad, R.anim.pop_gone_right);
                        voice_layout.setAnimation(voice_layout_anim_gone);
                        voice_layout.setVisibility(View.GONE);
                    }
                });
            }
        });
        GradientDrawable gd_voice_layout = new GradientDrawable();
        gd_voice_layout.setColor(Color.parseColor("#000000"));
        gd_voice_layout.setCornerRadius(10f);
        voice_layout.setBackground(gd_voice_layout);
        sjjx_layout_toast_kfnr= (RelativeLayout) main_layout.findViewById(R.id.sjjx_layout_toast_kfnr) ;
        start_mndgks= (Button) main_layout.findViewById(R.id.start_mndgks) ;
        start_sczbks= (Button) main_layout.findViewById(R.id.start_sczbks) ;
        imageView = (ImageView)findViewById(R.id.ew_map);
        xlkzBtn = (ImageView)findViewById(R.id.xlkzBtn);
        xlkzXyBtn = (ImageButton)findViewById(R.id.xlkzXyBtn);
        set_btn =(Button)findViewById(R.id.main_set_btn) ;
        check_update_btn = (Button) findViewById(R.id.check_update) ;
        main_quit = (RelativeLayout)findViewById(R.id.main_quit) ;
        bbhTextView =(TextView)findViewById(R.id.bbh);
        yxsj = (TextView)findViewById(R.id.main_yxsj);
        main_sjh = (TextView)findViewById(R.id.mainsjh) ;
        mainHeadImg = (ImageView)findViewById(R.id.mainHeadImg);
        layout_rgcfxm = (RelativeLayout)findViewById(R.id.layout_rgcfxm) ;
        layout_sc = (RelativeLayout)findViewById(R.id.layout_sc) ;
        layout_lhq = (RelativeLayout)findViewById(R.id.layout_lhq) ;
        jjdview = (RelativeLayout)findViewById(R.id.jjdview);
        lhscview = (LinearLayout)findViewById(R.id.lhscview);
        // The second tip text gets the same selected-marquee treatment as the first so it also
        // scrolls without end.
        sjjx_text_tip = (TextView) main_layout.findViewById(R.id.tip_text2);
        sjjx_text_tip.setFocusable(true);
        sjjx_text_tip.getPaint().setFakeBoldText(true);
        sjjx_text_tip.setSelected(true);
        sjjx_text_tip.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        sjjx_text_tip.setMarqueeRepeatLimit(-1);


        // set_page_pwd holds the numeric keypad, the delete and confirm buttons and four
        // single-digit boxes.
        View view_set = LayoutInflater.from(this).inflate(R.layout.set_page_pwd, null, false);

        codeView = new CodeView(this);
        set_pwd_popup = new PopupWindow(view_set);
        // Popup size follows screen width. For a 1280 px wide screen it is 500 px wide (1280/2.56)
        // and 420 px high (1280/3.0476...).
        set_pwd_popup.setWidth((int) (screenWidth/2.56));
        set_pwd_popup.setHeight((int) (screenWidth/3.0476190476190474));
        // Focusable so the edit boxes receive focus and key events while it shows; outside touches
        // dismiss it.
        set_pwd_popup.setFocusable(true);
        set_pwd_popup.setTouchable(true);
        set_pwd_popup.setOutsideTouchable(true);
        set_pwd_popup.setAnimationStyle(R.style.pop_animation);

        View view_atri_common = LayoutInflater.from(this).inflate(R.layout.atri_item_dialog_common, null, false);
        atri_popup = new PopupWindow(view_atri_common);
        atri_popup.setWidth((int) (screenWidth/1.5802469135802468));
        // For a 1280 px wide screen this is 810 by 180 px.
        atri_popup.setHeight((int) (screenWidth/7.111111111111111));
        // Neither focusable nor outside-touchable, so the main screen stays usable underneath and
        // only the hide button (atri_btn_yincang) closes it.
        atri_popup.setFocusable(false);
        atri_popup.setTouchable(true);
        atri_popup.setOutsideTouchable(false);
        atri_popup.setAnimationStyle(R.style.pop_animation2);

        // The hide image and button live inside the popup's own view, so they are looked up there.
        // The six project buttons and images are looked up on the activity.
        atri_right = (ImageView) view_atri_common.findViewById(R.id.atri_img_yincang) ;
        atri_btn_yincang=(Button) view_atri_common.findViewById(R.id.atri_btn_yincang);

        atri_btn_cc=(Button) findViewById(R.id.atri_btn_cc);
        atri_btn_hc=(Button) findViewById(R.id.atri_btn_hc);
        atri_btn_kbtc=(Button) findViewById(R.id.atri_btn_kbtc);
        atri_btn_jjd=(Button) findViewById(R.id.atri_btn_jjd);
        atri_btn_zxxs=(Button) findViewById(R.id.atri_btn_zxxs);
        atri_btn_bgcd=(Button) findViewById(R.id.atri_btn_bgcd);


        atri_img_cc =(ImageView)findViewById(R.id.atri_img_cc);
        atri_img_hc =(ImageView)findViewById(R.id.atri_img_hc);
        atri_img_kbtc =(ImageView)findViewById(R.id.atri_img_kbtc);
        atri_img_jjd =(ImageView)findViewById(R.id.atri_img_jjd);
        atri_img_zxxs =(ImageView)findViewById(R.id.atri_img_zxxs);
        atri_img_bgcd =(ImageView)findViewById(R.id.atri_img_bgcd);
        // onWindowFocusChanged runs on the UI thread, so this block executes immediately, before
        // initView continues.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(mainiCoachPad).load(R.drawable.main_start).into(xlkzBtn) ;
                Glide.with(mainiCoachPad).load(R.drawable.headimg02).into(mainHeadImg) ;
                Glide.with(mainiCoachPad).load(R.drawable.main_start).into(xlkzBtn) ;
                Glide.with(mainiCoachPad).load(R.drawable.headimg02).into(mainHeadImg) ;
                Glide.with(mainiCoachPad).load(R.drawable.atri_left).into(atri_left) ;
                Glide.with(mainiCoachPad).load(R.drawable.atri_right).into(atri_right) ;

                // When manual-trigger codes are saved, the saved "sheng" value picks the panel:
                // Conts.P_REGION_SHANXI shows jjdview, anything else shows lhscview. The six
                // project buttons are then refreshed.
                String rgcfxmZt = SPUtil.getString(mainiCoachPad,"rgcfxmZt","");
                if(MyUtils.isNotBlank(rgcfxmZt)) {

                    String shengFlag = SPUtil.getString(mainiCoachPad,"sheng","");
                    if(Conts.P_REGION_SHANXI.equals(shengFlag)){
                        mainiCoachPad.jjdview.setVisibility(View.VISIBLE);
                        mainiCoachPad.lhscview.setVisibility(View.GONE);
                    }else{
                        mainiCoachPad.jjdview.setVisibility(View.GONE);
                        mainiCoachPad.lhscview.setVisibility(View.VISIBLE);
                    }
                    updateRgcfxmZt(rgcfxmZt);
                }
                Glide.with(mainiCoachPad).load(R.drawable.xk_znyy).into(voice_logo) ;
                Glide.with(mainiCoachPad).load(R.drawable.laba).into(jxyynr_img) ;
            }

        });



        // Pairs with the show_atri click, which hides atri_layout while the popup is open.
        // Restoring alpha and visibility here brings the bar back whichever way the popup closes.
        atri_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                show_atri.post(new Runnable() {
                    @Override
                    public void run() {
                        atri_layout.setVisibility(View.VISIBLE);
                    }
                });

            }
        });



        // The main_set_btn click dims the window to 0.3. Every dismissal comes back through here,
        // including the one in focus() after the fourth digit.
        set_pwd_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });


        btn_1 = (Button)view_set.findViewById(R.id.set_pwd_btn_1);
        btn_2 = (Button)view_set.findViewById(R.id.set_pwd_btn_2);
        btn_3 = (Button)view_set.findViewById(R.id.set_pwd_btn_3);
        btn_4 = (Button)view_set.findViewById(R.id.set_pwd_btn_4);
        btn_5 = (Button)view_set.findViewById(R.id.set_pwd_btn_5);
        btn_6 = (Button)view_set.findViewById(R.id.set_pwd_btn_6);
        btn_7 = (Button)view_set.findViewById(R.id.set_pwd_btn_7);
        btn_8 = (Button)view_set.findViewById(R.id.set_pwd_btn_8);
        btn_9 = (Button)view_set.findViewById(R.id.set_pwd_btn_9);
        btn_0 = (Button)view_set.findViewById(R.id.set_pwd_btn_0);

        btn_del  = (Button)view_set.findViewById(R.id.set_pwd_btn_del);
        btn_confirm = (Button)view_set.findViewById(R.id.set_pwd_btn_confirm);
        firstEdit = (EditText)view_set.findViewById(R.id.edit_first);
        secondEdit = (EditText)view_set.findViewById(R.id.edit_second);
        thirdEdit = (EditText)view_set.findViewById(R.id.edit_third);
        fourEdit = (EditText)view_set.findViewById(R.id.edit_fourth);
        // List order is entry order: digits fill the first box to the fourth, deletes clear from
        // the fourth back to the first, and focus() joins the digits in this order.
        mEdits.add(firstEdit);
        mEdits.add(secondEdit);
        mEdits.add(thirdEdit);
        mEdits.add(fourEdit);
        // Focus, key and text listeners on each box all funnel into focus().
        setEditTextLis(firstEdit);
        setEditTextLis(secondEdit);
        setEditTextLis(thirdEdit);
        setEditTextLis(fourEdit);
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





        // One shared listener dispatches by view id. start_mndgks and start_sczbks sit inside
        // inflated stubs, so the wiring has to come after the inflate calls.
        check_update_btn.setOnClickListener(clickListener);
        xlkzXyBtn.setOnClickListener(clickListener);
        show_atri.setOnClickListener(clickListener);

        atri_btn_yincang.setOnClickListener(clickListener);

        set_btn.setOnClickListener(clickListener);
        main_quit.setOnClickListener(clickListener);
        start_mndgks.setOnClickListener(clickListener);
        start_sczbks.setOnClickListener(clickListener);
        // layout_rgcfxm is only ever made visible here, and stays hidden when no manual-trigger
        // codes are saved.
        if(MyUtils.isNotBlank(SPUtil.getString(this,"rgcfxmZt",""))){
            layout_rgcfxm.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Sets each of six project buttons from a substring match of its Conts code against rgcfxmZt.
     * On a match, its "atri_*_state" pref becomes "1" and the image is enabled: the animated GIF
     * shows when "atri_*_zt" is empty or "false", otherwise the static image. Without a match, the
     * greyed image shows, the view is disabled and the state pref is set to "". Example: if
     * rgcfxmZt contains only Conts.B13_KM3_XMDM, the hc button is live and the other five are
     * greyed.
     */
    private void updateRgcfxmZt(String rgcfxmZt){
        if(rgcfxmZt.indexOf(Conts.B14_KM3_XMDM)!=-1){
            SPUtil.putString(mainiCoachPad,"atri_cc_state","1");
            String  cc_value =  SPUtil.getString(mainiCoachPad,"atri_cc_zt","");
            mainiCoachPad.atri_img_cc.setEnabled(true);
            // Empty and "false" are treated alike, so a project with no stored value also shows
            // the animation.
            if(  ("".equals(cc_value) || "false".equals(cc_value))){
                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_cc).into(mainiCoachPad.atri_img_cc) ;
            }else{
                mainiCoachPad.atri_img_cc.setImageResource(R.drawable.atri_img_cc);
            }
        }else{
            mainiCoachPad.atri_img_cc.setImageResource(R.drawable.atri_img_jy_cc);
            mainiCoachPad.atri_img_cc.setEnabled(false);
            SPUtil.putString(mainiCoachPad,"atri_cc_state","");
        }

        // Same rule for the hc button, keyed on Conts.B13_KM3_XMDM and the "atri_hc_*" prefs.
        if(rgcfxmZt.indexOf(Conts.B13_KM3_XMDM)!=-1){

            SPUtil.putString(mainiCoachPad,"atri_hc_state","1");
            String  hc_value =  SPUtil.getString(mainiCoachPad,"atri_hc_zt","");
            mainiCoachPad.atri_img_hc.setEnabled(true);
            if(  ("".equals(hc_value) || "false".equals(hc_value))){
                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_hc).into(mainiCoachPad.atri_img_hc) ;
            }else{
                mainiCoachPad.atri_img_hc.setImageResource(R.drawable.atri_img_hc);
            }
        }else{
            mainiCoachPad.atri_img_hc.setImageResource(R.drawable.atri_img_jy_hc);
            mainiCoachPad.atri_img_hc.setEnabled(false);
            SPUtil.putString(mainiCoachPad,"atri_hc_state","");

        }


        // Same rule for kbtc, keyed on Conts.B6_KM3_XMDM.
        if(rgcfxmZt.indexOf(Conts.B6_KM3_XMDM)!=-1) {
            SPUtil.putString(mainiCoachPad, "atri_kbtc_state", "1");
            String  kbtc_value =  SPUtil.getString(mainiCoachPad,"atri_kbtc_zt","");
            mainiCoachPad.atri_img_kbtc.setEnabled(true);
            if(  ("".equals(kbtc_value) || "false".equals(kbtc_value))){
                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_kbtc).into(mainiCoachPad.atri_img_kbtc) ;
            }else{
                mainiCoachPad.atri_img_kbtc.setImageResource(R.drawable.atri_img_kbtc);
            }
        }else{
            mainiCoachPad.atri_img_kbtc.setImageResource(R.drawable.atri_img_jy_kbtc);
            mainiCoachPad.atri_img_kbtc.setEnabled(false);
            SPUtil.putString(mainiCoachPad,"atri_kbtc_state","");
        }
        // Same rule for jjd, keyed on Conts.B4_KM3_XMDM.
        if(rgcfxmZt.indexOf(Conts.B4_KM3_XMDM)!=-1) {
            SPUtil.putString(mainiCoachPad, "atri_jjd_state", "1");

            String  jjd_value =  SPUtil.getString(mainiCoachPad,"atri_jjd_zt","");
            mainiCoachPad.atri_img_jjd.setEnabled(true);
            if(  ("".equals(jjd_value) || "false".equals(jjd_value))){
                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_jjd).into(mainiCoachPad.atri_img_jjd) ;
            }else{
                mainiCoachPad.atri_img_jjd.setImageResource(R.drawable.atri_img_jjd);
            }
        }else{
            mainiCoachPad.atri_img_jjd.setImageResource(R.drawable.atri_img_jy_jjd);
            mainiCoachPad.atri_img_jjd.setEnabled(false);
            SPUtil.putString(mainiCoachPad,"atri_jjd_state","");
        }

        // Same rule for zxxs, keyed on Conts.B3_KM3_XMDM.
        if(rgcfxmZt.indexOf(Conts.B3_KM3_XMDM)!=-1) {
            SPUtil.putString(mainiCoachPad, "atri_zxxs_state", "1");

            String  zxxs_value =  SPUtil.getString(mainiCoachPad,"atri_zxxs_zt","");
            mainiCoachPad.atri_img_zxxs.setEnabled(true);
            if(  ("".equals(zxxs_value) || "false".equals(zxxs_value))){
                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_zxxs).into(mainiCoachPad.atri_img_zxxs) ;
            }else{
                mainiCoachPad.atri_img_zxxs.setImageResource(R.drawable.atri_img_zxxs);
            }
        }else{
            mainiCoachPad.atri_img_zxxs.setImageResource(R.drawable.atri_img_jy_zxxs);
            mainiCoachPad.atri_img_zxxs.setEnabled(false);
            SPUtil.putString(mainiCoachPad,"atri_zxxs_state","");
        }
        // Same rule for bgcd, keyed on Conts.B5_KM3_XMDM.
        if(rgcfxmZt.indexOf(Conts.B5_KM3_XMDM)!=-1) {
            SPUtil.putString(mainiCoachPad, "atri_bgcd_state", "1");
            String  bgcd_value =  SPUtil.getString(mainiCoachPad,"atri_bgcd_zt","");
            mainiCoachPad.atri_img_bgcd.setEnabled(true);
            if(  ("".equals(bgcd_value) || "false".equals(bgcd_value))){
                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_bgcd).into(mainiCoachPad.atri_img_bgcd) ;
            }else{
                mainiCoachPad.atri_img_bgcd.setImageResource(R.drawable.atri_img_bgcd);
            }
        }else{
            mainiCoachPad.atri_img_bgcd.setImageResource(R.drawable.atri_img_jy_bgcd);
            mainiCoachPad.atri_img_bgcd.setEnabled(false);
            SPUtil.putString(mainiCoachPad,"atri_bgcd_state","");
        }


    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.check_update:
                    // checkVersion hands its work to the thread pool itself, so this wrapper only
                    // decides which thread queues that task.
                    mainiCoachPad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkVersion();
                        }
                    });
                    break;
                case R.id.atri_btn_yincang:
                    atri_popup.dismiss();
                    break;
                case R.id.xlkzXyBtn:
                    // Code 6 makes the handler call trainingControl.execution on the UI thread.
                    Message  msg13 = new Message();
                    msg13.what =6 ;
                    handler.sendMessage(msg13);
                    break;
                case  R.id.start_mndgks:

                    // The prompt layout hides at once, then mtp.sendMndgReq runs on the click
                    // thread. The toast is queued to show meanwhile.
                    mndgks_layout.setVisibility(View.GONE);
                    mainiCoachPad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast.makeText("开始进行模拟灯光的考试",Toast.LENGTH_LONG);
                        }
                    });
                    mtp.sendMndgReq();
                    break;

                case  R.id.start_sczbks:

                    // Same pattern for the second start button, calling mtp.sendSczbReq.
                    sczbks_layout.setVisibility(View.GONE);
                    mainiCoachPad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast.makeText("开始上车准备",Toast.LENGTH_LONG);
                        }
                    });
                    mtp.sendSczbReq();
                    break;

                case  R.id.show_atri:
                    // Needs two things: a bound vehicle (non-blank SysCache bound-device JSON) and
                    // a chosen plan (non-blank "dqxlfadh" pref). If either is missing, the click
                    // only toasts and speaks the reason.
                    if(MyUtils.isNotBlank(SysCache.getBindDeviceJson())){
                        String xlfadhTemp = SPUtil.getString(mainiCoachPad,"dqxlfadh","");
                        String rgcfxmZt = SPUtil.getString(mainiCoachPad, "rgcfxmZt", "");
                        if(MyUtils.isNotBlank(xlfadhTemp) ){
                            // Button states are refreshed from prefs each time the popup opens, so
                            // "atri_*_zt" changes made since the last opening show up.
                            updateRgcfxmZt(rgcfxmZt);
                            show_atri.post(new Runnable() {
                                @Override
                                public void run() {
                                    atri_layout.setVisibility(View.GONE);
                                }
                            });
                            // set_btn only supplies the window token; the popup is placed by
                            // Gravity.RIGHT with offsets 0, -50.
                            atri_popup.showAtLocation(set_btn, Gravity.RIGHT, 0, -50);
                        }else{
                            myToast("人工触发项目失败,请选择训练方案！",Toast.LENGTH_LONG,CustomeToast.WARN_COLOR);
                            baiDuTTsPlayer.speak("人工触发项目失败,请选择训练方案！");
                        }
                    }else{
                        myToast("人工触发项目失败，请先绑定车辆！",Toast.LENGTH_LONG,CustomeToast.WARN_COLOR);
                        baiDuTTsPlayer.speak("人工触发项目失败，请先绑定车辆！");
                    }
                    break;
                case R.id.main_set_btn:
                    MyUtils.print("是否是生产模式："+SystemInit.PRODUCTION_MODEL);
                    // In production mode the settings page is behind the PIN popup; otherwise it
                    // opens directly.
                    if(SystemInit.PRODUCTION_MODEL) {
                        set_pwd_popup.showAtLocation(set_btn, Gravity.CENTER, 0, 0);
                        set_pwd_popup.setFocusable(true);
                        firstEdit.setFocusable(true);
                        WindowManager.LayoutParams lp = MainiCoachPad.this.getWindow().getAttributes();
                        lp.alpha = 0.3f;
                        getWindow().setAttributes(lp);
                        // The boxes are cleared after the popup shows, so a partial earlier entry
                        // does not carry over. Clearing does not run a PIN check, because the
                        // watcher ignores empty text.
                        clearEditText();
                    }else{
                        openSetPage();
                    }
                    break;
                case R.id.main_quit:
                    // Logout is refused unless the static training status equals Conts.XL_ZT_ZBKS.
                    // In that case the user hears and sees a prompt to finish training first.
                    if(!TrainingControlServer.trainStatus.equals(Conts.XL_ZT_ZBKS)){
                        MainiCoachPad.this.baiDuTTsPlayer.speak("请训练结束后再进行操作");
                        MainiCoachPad.this.myToast("请训练结束后再进行操作",Toast.LENGTH_LONG, CustomeToast.INFO_COLOR);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without isquit set, the click ends here and no dialog appears.
                            if (!isquit){
                                return;
                            }
                            ConfirmDialog confirmDialog = new ConfirmDialog(MainiCoachPad.this);
                            TextView textView = (TextView)findViewById(R.id.mainsjh);
                            confirmDialog.setLogoImg(R.mipmap.dialog_notice).setMsg("确定要注销学员 ["+textView.getText()+"]并离开？");
                            confirmDialog.setClickListener(new ConfirmDialog.OnBtnClickListener() {
                                @Override
                                public void ok() {
                                    try {
                                        // Confirming resets the static SJFCM value and its counter
                                        // in TrainingControlServer, then restores the default
                                        // header image, quit icon, welcome text and title.
                                        TrainingControlServer.SJFCM = null;
                                        TrainingControlServer.sjfcmcs = 0;
                                        mainHeadImg = (ImageView)findViewById(R.id.mainHeadImg);
                                        Glide.with(mainiCoachPad).load(R.drawable.headimg02).into(mainHeadImg);
                                        View quitImg = findViewById(R.id.mainQuitImg);
                                        quitImg.setBackgroundResource(R.drawable.quit02);
                                        TextView yhdlText = (TextView)findViewById(R.id.yhdlText);
                                        yhdlText.setText("欢迎使用");
                                        // main_quit is disabled after logout, so a second tap has
                                        // no effect.
                                        findViewById(R.id.main_quit).setEnabled(false);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                main_sjh.setText("小酷云驾考");
                                            }
                                        });
                                        baiDuTTsPlayer.speak("谢谢使用，再见");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                @Override
                                public void cancel() {
                                }
                            });
                            confirmDialog.show();

                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {

        }
    };
    public     List<EditText> mEdits = new ArrayList<>();
    /**
     * Each digit key writes into the first empty box only; with all four boxes full the tap does
     * nothing. The setText fires that box's TextWatcher, which calls focus() to move on or finish.
     */
    public void setNumBtnLis(final Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the digit of each key is kept in its transitionName
                String text = btn.getTransitionName();
                for (int i=0;i<mEdits.size();i++){

                    EditText edit = mEdits.get(i);
                    if (edit.getText().length()<1){
                        // Masking is set before the text, so the digit never shows in the box.
                        edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        edit.setText(text);
                         break;
                    }
                }
            }
        });
    }
    /**
     * Delete clears the last non-empty box, scanning from the fourth back to the first, then moves
     * focus to the first empty box. With all boxes empty nothing changes.
     */
    public void setDelBtnLis() {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=mEdits.size()-1;i>=0;i--){
                    String s = mEdits.get(i).getText().toString();
                    if (!MyUtils.isBlank(s)){
                        mEdits.get(i).setText("");
                        focus();
                        break;
                    }
                }
            }
        };
        btn_del.setOnClickListener(l);
    }
    /**
     * Wires one box so that gaining focus, a hardware delete and typed text all go through
     * focus(), which keeps focus on the first empty box.
     */
    private void setEditTextLis(EditText pwdEdtOne) {

        View.OnFocusChangeListener pwd1FocusChanged = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tapping any box sends focus back to the first empty one, so digits can only be
                // entered in order.
                if (hasFocus) {
                    focus();
                }
            }
        };
        View.OnKeyListener listener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Hardware DEL on key-down does the same as the on-screen delete. Returning true
                // consumes the event so the EditText does not also delete; DEL key-up and all
                // other keys return false.
                if (keyCode==KeyEvent.KEYCODE_DEL&&event.getAction() == KeyEvent.ACTION_DOWN){
                    for (int i=mEdits.size()-1;i>=0;i--){
                        String s = mEdits.get(i).getText().toString();
                        if (!MyUtils.isBlank(s)){
                            mEdits.get(i).setText("");
                            focus();
                            break;
                        }
                    }
                    return true;
                }
                return false;
            }
        };
        TextWatcher pwdTW = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Only non-empty text advances. Clearing a box with setText("") must not start a
                // PIN check.
                if (length!=0){
                    focus();
                }
            }
        };
        pwdEdtOne.setOnFocusChangeListener(pwd1FocusChanged);
        pwdEdtOne.setOnKeyListener(listener);
        pwdEdtOne.addTextChangedListener(pwdTW);

    }
    /**
     * Gives focus to the first empty box. When none is empty, the four digits are complete: it
     * joins them, dismisses the popup and compares the result with Conts.DEFAULT_PWD. A match
     * opens settings; anything else speaks and toasts an error. Example: taps 1, 2, 3, 4 give
     * "1234".
     */
    private void focus() {
        for (int i=0;i<mEdits.size();i++){
            EditText edit = mEdits.get(i);
            if (edit.getText().length()<1){
                edit.requestFocus();
                return;
            }
            // As the scan passes each filled box, it hides that box's cursor.
            edit.setCursorVisible(false);
        }
        // Reached only when every box has text, so this last-box check holds whenever the code
        // gets here.
        EditText edit = mEdits.get(mEdits.size() - 1);
        if (edit.getText().length() > 0){
            StringBuilder sb = new StringBuilder();
            for (int i=0;i<mEdits.size();i++){
                String s = mEdits.get(i).getText().toString();
                sb.append(s);
            }
            edit.setCursorVisible(false);
            MyUtils.print("---------------------------------");
            // Dismissing first lets the dismiss listener restore full alpha before either outcome
            // appears.
            set_pwd_popup.dismiss();
            runOnUiThread( new Runnable(){
                public void run(){
                    // The comparison is queued on the UI thread after the dismissal; sb is
                    // effectively final, so the inner class can capture it.
                    if(Conts.DEFAULT_PWD.equals(sb.toString())){
                        openSetPage();
                    }else{
                        MainiCoachPad.this.baiDuTTsPlayer.speak("密码输入错误");
                        MainiCoachPad.this.toast.makeText("密码输入错误",Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                    }
                }});

        }
    }

    /**
     * setText("") leaves the length at 0, so the watcher does not call focus() and no PIN check
     * runs.
     */
    private void clearEditText() {
        for (int i = 0; i < mEdits.size(); i++) {
            EditText edit = mEdits.get(i);
            edit.setText("");
        }
    }


    /**
     * Marks "isSelect" as "1", then replaces the whole task with SetingActivity through NEW_TASK |
     * CLEAR_TASK, passing AIUI_VOICE_JXJC = -1. This activity also finishes itself.
     */
    public void openSetPage(){
        SPUtil.putString(mainiCoachPad,"isSelect","1");
        Intent intent = new Intent(this, SetingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("AIUI_VOICE_JXJC",-1);
        startActivity(intent);
        finish();
    }
    /**
     * Shows a loading dialog, then on a worker thread checks the cached login, posts the app-init
     * request, optionally starts voice interaction, announces network state and binds the device.
     * The finally block dismisses the dialog on every path.
     */
    public  void  initAppData(){

        try {
            // Called from the UI thread, so runOnUiThread runs this at once, and loadingDialog is
            // set before the worker's finally block can dismiss it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = new LoadingDialog(mainiCoachPad);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setMessage("加载中,请等待...");
                    if (!mainiCoachPad.isFinishing()) {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                }
            });
        }catch (Exception  e){
            e.printStackTrace();
        }
        // File-save base path is set from app-private storage before any worker starts.
        Conts.FILE_SAVE_BASE_PATH = this.getFilesDir().getPath();
        runOnUiThread( new Runnable(){
            public void run(){
                bbhTextView.setText("HD版本:"+ MyUtils.getAppVersionName(MainiCoachPad.this));
            }});

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    MyUtils.print("打开主页面");
                    String userCache = SPUtil.getString(MainiCoachPad.this,"loginCache","");
                    // No cached login: code 2 shows the expiry toast, the user cache is cleared
                    // and LoginActivity starts in a fresh task. After the return, the finally
                    // block still dismisses the loading dialog.
                    if(!MyUtils.isNotBlank(userCache)){
                        MyUtils.print("用户缓存不存在，请重新登录");
                        printConsole.printConsole("用户缓存不存在，请重新登录");
                        Message msg2 = new Message();
                        msg2.what = 2;
                        handler.sendMessage(msg2);
                        SysCache.clearUserCache(MainiCoachPad.this);
                        Intent intent = new Intent(MainiCoachPad.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        return;
                    }
                    // Parsed login is kept in static SysCache.userCacheJson; bindDevice later
                    // reads the "sjh" field from it.
                    SysCache.userCacheJson = JSONObject.parseObject(userCache);
                    SysCache.userCacheJson.getString("appToken");
                    // Form-encoded POST. A blank response counts as failure and sends code 3.
                    String respStr = HttpRequest.sendPost("http://203.0.113.10:8090/icoachpad/init/initApp","zdlx=1");
                    if(MyUtils.isNotBlank(respStr)){
                        String yyjhzt = SPUtil.getString(MainiCoachPad.this,"yyjhzt","0");
                        // Voice interaction starts only when the "yyjhzt" pref is "1"; the default
                        // is "0".
                        if(MyUtils.isNotBlank(yyjhzt) && "1".equals(yyjhzt)){
                            ThreadPoolUtil.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The 3 s wait gives the outer task time to assign
                                        // SysCache.initAppJson a few lines below, which this task
                                        // then reads.
                                        Thread.sleep(3000);
                                        String aiuiAppid = SysCache.initAppJson.getString("aiuiAppid");
                                        String aiuiApikey = SysCache.initAppJson.getString("aiuiApikey");
                                        String wakeupAppid = SysCache.initAppJson.getString("wakeupAppid");
                                        // Gives up only when all three ids are blank. If any one
                                        // is present, AIUIVoice is built with whatever values
                                        // exist.
                                        if(!MyUtils.isNotBlank(aiuiAppid) && !MyUtils.isNotBlank(aiuiApikey)&& !MyUtils.isNotBlank(wakeupAppid)){
                                            printConsole.printConsole("语音交互模块启动失败[-1]");
                                            return;
                                        }
                                        aiuiVoice = new AIUIVoice(mainiCoachPad,aiuiAppid,aiuiApikey,wakeupAppid);
                                        // AIUIVoice is run as a task on the thread pool.
                                        ThreadPoolUtil.execute(aiuiVoice);
                                        printConsole.printConsole("语音交互模块启动成功");
                                    }catch (Exception   e){
                                        printConsole.printConsole("语音交互模块启动失败[-2]");
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // The raw init response is saved as the "initAppData" pref and parsed into
                        // static SysCache.initAppJson for other modules.
                        SPUtil.putString(MainiCoachPad.this,"initAppData",respStr);
                        SysCache.initAppJson = JSONObject.parseObject(respStr);
                        // The login-status worker starts only when its static flag shows it is not
                        // running. It receives the trainMqtt field as it stands at this point;
                        // bindDevice assigns that field later in this same task.
                        if(!UserLoginStatus.loginStatusFlag){
                            ThreadPoolUtil.execute(new UserLoginStatus(MainiCoachPad.this,trainMqtt));
                        }
                        try {
                            baiDuTTsPlayer.speak("欢迎使用小酷云驾考");
                            // IntenetUtil network states 1, 3 and 4 count as a usable connection;
                            // any other value gives the warning.
                            if(IntenetUtil.getNetworkState(MainiCoachPad.this)== 1 ||  IntenetUtil.getNetworkState(MainiCoachPad.this) == 4  || IntenetUtil.getNetworkState(MainiCoachPad.this) == 3){
                                baiDuTTsPlayer.speak("无线信号正常");
                                printConsole.printConsole("无线信号正常");
                            }else{
                                baiDuTTsPlayer.speak("无线信号异常,请检查移动网络");
                                printConsole.printConsole("无线信号异常,请检查移动网络");
                            }

                            // Logs the stored TTS speed and volume prefs, which default to "6" and
                            // "9".
                            String ttsyl = SPUtil.getString(mainiCoachPad,"ttsyl","9");
                            String ttsys = SPUtil.getString(mainiCoachPad,"ttsys","6");
                            printConsole.printConsole("当前百度TTS语速["+ttsys+"]TTS音量["+ttsyl+"]");

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Code 1 shows the success toast and fills user info on the UI thread.
                        // bindDevice then queues its own pool task.
                        Message msg1 = new Message();
                        msg1.what = 1;
                        handler.sendMessage(msg1);

                        bindDevice();

                    }else{
                        Message msg3 = new Message();
                        msg3.what = 3;
                        handler.sendMessage(msg3);
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    MyUtils.print("[SLT-61023]初始化应用数据发生严重错误");
                    printConsole.printConsole("[SLT-61023]初始化应用数据发生严重错误");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainiCoachPad.this,"[SLT-61023]初始化应用数据发生严重错误",Toast.LENGTH_LONG).show();
                        }
                    });

                }finally {
                    try{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }catch (Exception  e){
                        e.printStackTrace();
                    }

                }


            }
        });
    }

    /**
     * Rebuilds everything tied to the bound vehicle on a worker thread. It stops any earlier MQTT
     * client, reads the "bindDecive" pref, then starts the timer, the monitor and a new TrainMqtt.
     * Last, it opens five topic listeners that forward to the handler. With no bound vehicle it
     * shows the banner instead.
     */
    public  void  bindDevice(){
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stopping and nulling the earlier client first means a repeated call replaces
                    // the listener instead of adding a second one.
                    if(MyUtils.isNotBlank(trainMqtt)) {
                        trainMqtt.stoplisteningService();
                        trainMqtt = null;
                    }

                    String bindDeviceStr = SPUtil.getString(MainiCoachPad.this,"bindDecive","");
                    // "sheng" is cleared on every bind, whether or not a vehicle is found.
                    SPUtil.putString(mainiCoachPad,"sheng","");
                    if(MyUtils.isNotBlank(bindDeviceStr)){
                        SysCache.bindDeviceJson = JSONObject.parseObject(bindDeviceStr);
                        // "yxsjd" is copied into prefs first, because SysCache.getYxsjd reads it
                        // back for TimerManger on the next lines.
                        SPUtil.putString(MainiCoachPad.this,"yxsjd",SysCache.bindDeviceJson.getString("yxsjd"));
                        // Daemon timer, so its thread does not keep the process from exiting.
                        loginWindowTimer = new Timer(true);
                        new TimerManger(SysCache.getYxsjd(MainiCoachPad.this),loginWindowTimer,printConsole,MainiCoachPad.this).run();
                        String sjh = SysCache.userCacheJson.getString("sjh");
                        String czzdsbsbm = SysCache.bindDeviceJson.getString("czzdsbsbm");
                        String xlcdddh = SysCache.bindDeviceJson.getString("xlcdddh");
                        String ycsc = SysCache.bindDeviceJson.getString("ycsc");
                        // A null ycsc, or any value other than "1", turns the brake flag off.
                        YCSC_FLAG = "1".equals(ycsc);
                        runOnUiThread( new Runnable(){
                            public void run(){
                                main_sjh.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        main_sjh.setText(sjh);
                                    }
                                });
                            }
                        });
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                try{

                                    // MonitorControl starts 10 s later on its own pool thread,
                                    // using the device code from SysCache.bindDeviceJson. An
                                    // interrupted sleep is only printed, and the monitor still
                                    // starts.
                                    Thread.sleep(10000);
                                }catch (Exception  e){
                                    e.printStackTrace();
                                }
                                MyUtils.print("--------------开启监听服务器控制指令服务---------------------------------");
                                String  bdCode =  SysCache.bindDeviceJson.getString("czzdsbsbm");
                                new MonitorControl(MainiCoachPad.this,baiDuTTsPlayer,bdCode);
                            }
                        });
                        // The MQTT client is built from the site code, the device code and the
                        // cached user's sjh field.
                        trainMqtt = new TrainMqtt(MainiCoachPad.this,xlcdddh,czzdsbsbm,sjh);
                        MyUtils.print("[缓存中启动mqtt]----->"+xlcdddh+czzdsbsbm+sjh);
                        printConsole.printConsole("[缓存中启动mqtt]----->训练场地点代号："+xlcdddh+"|车载终端设备识别码："+czzdsbsbm+"| 登录用户手机号："+sjh);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // setBdclInfo changes views, so it is posted to the UI thread;
                                    // its errors are only printed.
                                    mi.setBdclInfo();
                                }catch (Exception  e){
                                    e.printStackTrace();
                                }
                            }
                        });


                    }else{
                        // This branch leaves trainMqtt null, so the listener block below is
                        // skipped.
                        printConsole.printConsole("当前终端未绑定车辆");
                        runOnUiThread( new Runnable(){
                            public void run(){
                                initData();
                            }});
                    }

                    if(MyUtils.isNotBlank(trainMqtt)) {
                        MyUtils.print("开启mqtt监听服务----->成功");
                        printConsole.printConsole("开启mqtt监听服务----->成功");
                        // cutImg is created before listening opens, so it already exists when the
                        // first code-5 message reaches the handler.
                        cutImg = new CutImg(MainiCoachPad.this,mainiCoachPad);
                        // The five callbacks map in order to handler codes 5, 7, 8, 10 and 11.
                        // Each wraps the payload in a Message, so processing happens on the UI
                        // thread and not on the MQTT callback thread.
                        trainMqtt.openlisteningService(new IMqttTopicResult() {
                            @Override
                            public void monitoringResult(String deMsage) {
                                Message msg1 = new Message();
                                msg1.what = 5;
                                msg1.obj = deMsage;
                                handler.sendMessage(msg1);
                            }
                        }, new IMqttTopicResult() {
                            @Override
                            public void monitoringResult(String deMsage) {
                                Message msg2= new Message();
                                msg2.what = 7;
                                msg2.obj = deMsage;
                                handler.sendMessage(msg2);
                            }
                        }, new IMqttTopicResult() {
                            @Override
                            public void monitoringResult(String deMsage) {
                                Message msg3= new Message();
                                msg3.what = 8;
                                msg3.obj = deMsage;
                                handler.sendMessage(msg3);
                            }
                        }, new IMqttTopicResult() {
                            @Override
                            public void monitoringResult(String deMsage) {
                                Message msg4= new Message();
                                msg4.what = 10;
                                msg4.obj = deMsage;
                                handler.sendMessage(msg4);
                            }
                        }, new IMqttTopicResult() {
                            @Override
                            public void monitoringResult(String deMsage) {
                                Message msg5= new Message();
                                msg5.what = 11;
                                msg5.obj = deMsage;
                                handler.sendMessage(msg5);

                            }
                        });
                    }
                }catch (Exception  e){
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Worker that sends code 9 with the formatted run time every second while mainPadPageFlag
     * stays true. The first message shows zero, because elapsed is incremented after sending.
     */
    public  void   runTime(){

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mainPadPageFlag){
                        Message message = new Message();
                        message.what = 9;
                        // The text is the label, then padding spaces, then the time; handler code
                        // 9 cuts off the first five characters.
                        message.obj = "已运行时间 "+"   "+format(elapsed);
                        handler.sendMessage(message);
                        elapsed++;
                        Thread.sleep(1000);
                    }
                }catch (Exception  e){
                    MyUtils.print("计算运行时间时出现异常");
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Splits a second count into dd:hh:mm:ss. Example: 90061 gives 1 day; the 3661 left gives 1
     * hour; 61 gives 1 minute and 1 second, so the result is "01:01:01:01". A day count of 100 or
     * more widens its field.
     */
    private String format(long seconds)
    {
        long days = seconds / (60 * 60 * 24);
        long hours = (seconds % (60 * 60 * 24)) / (60 * 60);
        long minutes = (seconds % (60 * 60)) / 60;
        long secondes = seconds % 60;
        return String.format("%02d:%02d:%02d:%02d", days,  hours,minutes, secondes);
    }
    /**
     * Created while the activity is constructed on the main thread, so the no-arg constructor
     * binds it to the main Looper and every message is handled on the UI thread. Workers use it to
     * reach views. Codes: 1 to 3 are the init outcome, 5 a vehicle signal, 6 the start button, 7 a
     * heartbeat, 8 and 10 training data, 9 the run-time tick, 11 teaching content.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String deMsage = null;
            super.handleMessage(msg);
            try {
                 if (msg.what == 1) {
                    MainiCoachPad.this.myToast("登录成功,欢迎使用小酷云驾考" ,Toast.LENGTH_LONG,CustomeToast.DEFAULT_COLOR);
                    // Codes 1, 2 and 3 all clear the "dqxmmc" pref after their toast.
                    SPUtil.putString(MainiCoachPad.this.mainiCoachPad,"dqxmmc","");
                    mi.setUserInfo();
                } else if (msg.what == 2) {
                     MainiCoachPad.this.myToast("[SLT-61019]用户登录已经失效，请重启登录" ,Toast.LENGTH_LONG,CustomeToast.WARN_COLOR);
                     SPUtil.putString(MainiCoachPad.this.mainiCoachPad,"dqxmmc","");

                } else if (msg.what == 3) {
                     MainiCoachPad.this.myToast("[SLT-61020]小酷云驾考app初始化失败，请重启应用" ,Toast.LENGTH_LONG,CustomeToast.WARN_COLOR);
                     SPUtil.putString(MainiCoachPad.this.mainiCoachPad,"dqxmmc","");

                }else if(msg.what==5){
                    // A vehicle signal goes to four consumers in turn, each in its own try, so one
                    // failing consumer does not stop the rest.
                    deMsage = String.valueOf(msg.obj);
                    try{
                        mi.carInfo(deMsage);

                    }catch (Exception e){
                        e.printStackTrace();
                        MyUtils.print("[SLT-61021]车辆信号输出显示发生严重错误");
                        printConsole.printConsole("[SLT-61021]车辆信号输出显示发生严重错误");
                    }
                    // Brake handling happens only while YCSC_FLAG is set by the bound vehicle.
                    if(YCSC_FLAG){
                        try{
                            brakeService.doBrake(deMsage);
                        }catch (Exception  e){
                            e.printStackTrace();
                            MyUtils.print("[SLT-61021]车辆信号输出显示发生严重错误1");
                            printConsole.printConsole("[SLT-61021]车辆信号输出显示发生严重错误1");
                        }
                    }
                    try{
                        trainingControl.detectionStartSignal(deMsage);
                    }catch (Exception  e){
                        e.printStackTrace();
                        MyUtils.print("[SLT-61021]车辆信号输出显示发生严重错误1");
                        printConsole.printConsole("[SLT-61021]车辆信号输出显示发生严重错误1");
                    }

                    try{
                        // The latest signal is stored with setDwsj before run() is called.
                        cutImg.setDwsj(deMsage);
                        cutImg.run();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(msg.what == 6){
                    trainingControl.execution();
                }else if(msg.what == 7){
                     deMsage = String.valueOf(msg.obj);
                    trainingControl.updateVehHearBeat(deMsage);
                } else if(msg.what == 8){
                     deMsage = String.valueOf(msg.obj);
                    trainingControl.carriedOutTrainPro(deMsage);
                } else if(msg.what == 9){
                    // Cuts the five-character label from the code-9 text, leaving the padding
                    // spaces and the dd:hh:mm:ss value, then centres it.
                    yxsj.setText(String.valueOf(msg.obj).substring(5,msg.obj.toString().length()));
                    yxsj.setGravity(Gravity.CENTER);
                }else if(msg.what == 10){
                    deMsage = String.valueOf(msg.obj);
                    trainingControl.proTrainData(deMsage);
                }else if(msg.what == 11) {
                    deMsage = String.valueOf(msg.obj);
                    teachingServer.playTeachingContext(deMsage);
                    MyUtils.print("监听到教学信息------>" + deMsage);
                }

            }catch (Exception  e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Banner image loader. It loads through the application context, so Glide does not tie the
     * request to this activity's lifecycle.
     */
    private class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context.getApplicationContext()).load(path).into(imageView);
        }
    }

    /**
     * On a worker thread: with a usable network (states 1, 3 or 4) it posts to the test-version
     * endpoint. When success is true and the link, server version and app version are all
     * non-blank, it compares the trimmed version strings: any difference offers the update, and
     * equality reports the app is current. A blank response shows nothing.
     */
    public   void  checkVersion(){
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(IntenetUtil.getNetworkState(mainiCoachPad)== 1 ||  IntenetUtil.getNetworkState(mainiCoachPad) == 4  || IntenetUtil.getNetworkState(mainiCoachPad) == 3){
                        String  checkTestVersionUrl ="http://203.0.113.10:8090/icoachpad/pad/checkTestVersion";
                        String paramStr  = "zdlx=1";
                        String resp_checkTestVersion = HttpRequest.sendPost(checkTestVersionUrl,paramStr);
                        MyUtils.print(resp_checkTestVersion);
                        if(MyUtils.isNotBlank(resp_checkTestVersion)){
                            JSONObject checkTestVersionJson = JSONObject.parseObject(resp_checkTestVersion);
                            Boolean success = checkTestVersionJson.getBoolean("success");
                            // success is a Boolean object, checked non-blank before it is unboxed
                            // in the condition.
                            if(MyUtils.isNotBlank(success) && success){
                                String testVersionNum = checkTestVersionJson.getString("testVersionNum");
                                testVersionDownloadUrl = checkTestVersionJson.getString("testVersionDownloadUrl");
                                String appVersionName= MyUtils.getAppVersionName(mainiCoachPad);
                                MyUtils.print("版本号检测请求服务器结果"+JSONObject.toJSONString(checkTestVersionJson));
                                if(MyUtils.isNotBlank(testVersionDownloadUrl) && MyUtils.isNotBlank(testVersionNum) && MyUtils.isNotBlank(appVersionName)){
                                    // Plain string equality, not ordering: app "1.2.0" against
                                    // server "1.2.1" offers the update, and so would server
                                    // "1.1.9".
                                    Boolean versionFlag = appVersionName.trim().equals(testVersionNum.trim());
                                    MyUtils.print("[版本号检测]-->"+testVersionDownloadUrl+"[版本号检测]-->[当前终端版本:"+appVersionName+"]---->[服务器版本:"+testVersionNum+"]"+"---->[是否需要更新---》："+(versionFlag?"不更新":"更新")+"]");
                                    if(!versionFlag){
                                        MyUtils.print("-----------------------------------执行更新下载----------------------------------------");
                                        mainiCoachPad.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ConfirmDialog confirmDialog = new ConfirmDialog(mainiCoachPad);
                                                confirmDialog.setLogoImg(R.mipmap.dialog_notice).setMsg("您确定要更新到["+testVersionNum+"]测试版么？");
                                                confirmDialog.setClickListener(new ConfirmDialog.OnBtnClickListener() {
                                                    @Override
                                                    public void ok() {
                                                        try{
                                                            // Confirming opens the download link in a browser,
                                                            // waits, clears the vehicle cache, waits again, then
                                                            // kills this process and exits.
                                                            MyUtils.openBrowser(mainiCoachPad,testVersionDownloadUrl);
                                                            Thread.sleep(1500);
                                                            SysCache.clearVehCache(mainiCoachPad);
                                                            Thread.sleep(500);
                                                            android.os.Process.killProcess(android.os.Process.myPid());
                                                            System.exit(0);
                                                        }catch (Exception   e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    @Override
                                                    public void cancel() {
                                                    }
                                                });
                                                confirmDialog.show();
                                            }});
                                    }else{
                                        MainiCoachPad.this.myToast("已是最新版本，无需更新" ,Toast.LENGTH_LONG,CustomeToast.INFO_COLOR);
                                    }
                                }else{
                                    MainiCoachPad.this.myToast("[SLT-61040]版本号检测异常，请联系运维人员" ,Toast.LENGTH_LONG,CustomeToast.WARN_COLOR);
                                }
                            }else{
                                MainiCoachPad.this.myToast("[SLT-61041]版本号检测异常，服务器维护中，请稍后尝试" ,Toast.LENGTH_LONG,CustomeToast.WARN_COLOR);
                            }

                        }
                    }else{
                        // No usable network: only a warning toast is shown, and no request is
                        // sent.
                        MainiCoachPad.this.myToast("[SLT-61042]版本号检测异常，当前无网络服务，请打开网络连接后重启" ,Toast.LENGTH_LONG,CustomeToast.WARN_COLOR);
                    }
                }catch (Exception e){
                    // Any exception, such as bad JSON, ends in an error-coloured toast.
                    MainiCoachPad.this.myToast("[SLT-61043]版本号检测失败，系统发生严重错误",Toast.LENGTH_LONG,CustomeToast.ERROR_COLOR);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callable from worker threads: logs the text to printConsole on the calling thread, then
     * shows the custom toast on the UI thread.
     */
    public  void   myToast(final CharSequence  text,final int  duration,final int color){
        printConsole.printConsole(text.toString());
        mainiCoachPad.runOnUiThread( new Runnable(){
            public void run(){

                toast.makeText(text,duration,color);
            }});
    }

    /**
     * Shows the text in the dialog_kfnr dialog through show2, on the UI thread.
     */
    public   void  kfnrToast(final String  text,final int  duration,final int  color){
        mainiCoachPad.runOnUiThread( new Runnable(){
            public void run(){
                dialog_kfnr.show2(text,duration);
            }});
    }

    /**
     * Puts msg into the scrolling tip and makes its layout visible, through the UI thread and then
     * a post on the text view.
     */
    public   void  jxyynrToastShow(final String  msg,final int duration){
        mainiCoachPad.runOnUiThread( new Runnable(){
            public void run(){
                jxyynr_textView.post(new Runnable() {
                    @Override
                    public void run() {
                        jxyynr_textView.setText(msg);
                        jxyynr_layout.setVisibility(View.VISIBLE);
                    }
                });


            }});
    }

    /**
     * Hides the tip layout using the same UI-thread-then-post route as jxyynrToastShow.
     */
    public   void  jxyynrToastHide(){
        mainiCoachPad.runOnUiThread( new Runnable(){
            public void run(){
                jxyynr_textView.post(new Runnable() {
                    @Override
                    public void run() {
                        jxyynr_layout.setVisibility(View.GONE);
                    }
                });


            }});
    }


    /**
     * The timer is cancelled whenever it exists. The voice-queue flag, mainPadPageFlag and the
     * MQTT stop are reset only when trainMqtt is set.
     */
    @Override
    protected void onDestroy() {
        MyUtils.print("页面销毁了..........");
        if(loginWindowTimer != null) {
            loginWindowTimer.cancel();
        }
        if(MyUtils.isNotBlank(trainMqtt)) {
            VoiceQueueUtils.voiceQueueFlag = false;
            mainPadPageFlag = false;
            trainMqtt.stoplisteningService();
            trainMqtt = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sends the user to the home screen instead of finishing, so the activity and its
        // background work stay alive. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
