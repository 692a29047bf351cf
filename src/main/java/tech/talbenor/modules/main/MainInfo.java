/*
 * Runs the main screen of a vehicle-training tablet app. It takes views from the MainiCoachPad
 * activity, fills the bound-vehicle header and the carousel, and keeps the instrument readouts and
 * signal icons in step with incoming vehicle data. setBdclInfo builds the training-plan,
 * voice-mode and package popups and sets xlfsSize. setUserInfo attaches the button listeners that
 * open those popups, so both must run before the buttons do more than speak a prompt. carInfo
 * parses a whole status line, while setSignalState applies one named signal; both write the public
 * static fields that hold the latest position, RTK and signal values.
 */
package tech.talbenor.modules.main;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.MyToastThread;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.talbenor4pad.CodeView;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.modules.aivoice.AIUIVoice;
import tech.talbenor.modules.console.PrintConsole;
import tech.talbenor.modules.customview.CustomeToast;
import tech.talbenor.modules.xlkz.TrainingControlServer;
import tech.talbenor.modules.xlkz.utils.VoiceQueueUtils;
import tech.talbenor.modules.xlkz.utils.YffQRCodeServer;

public class MainInfo {
    /**
     * Static copies of the activity, screen width and density, written by every constructor call.
     * openYffTcTc and its card handlers read these instead of the instance fields, so the most
     * recently constructed MainInfo decides which activity and sizes the package popup uses.
     */
    private static MainiCoachPad mainiCoachPad1;
    private static int screenWidth1;
    private static int densityDpi1;
    //车辆信号状态
    public static String  CLXH_AQD;
    /**
     * Latest raw "xh" signal value, from index 5 of the signal list in carInfo or the "xh" key in
     * setSignalState.
     */
    public static String  CLXH_XH;
    //当前RTK状态与坐标
    public static String dqRTk;
    /**
     * Raw x coordinate from location field 3, or from the setSignalState "zbx" key. Unlike the
     * on-screen label, a blank value is stored as blank and not replaced by "--".
     */
    public static String dqzbX;
    /**
     * Raw y coordinate from location field 4, or from the "zby" key. It follows the same
     * no-substitution rule as dqzbX.
     */
    public static String dqzbY;
    //控制台
    private PrintConsole printConsole;
    /**
     * Training plans read from SysCache by setBdclInfo. The plan dialog builds one button per
     * entry and maps button id minus 2000 back to an index; the size of this list is copied to
     * xlfsSize.
     */
    public List<JSONObject> xlfas = null;
    private String html_km = "";
    /**
     * Plan code (xlfadh) of the plan last tapped in the plan dialog. It is persisted through
     * SPUtil under "dqxlfadh", so the next opening of the dialog highlights that plan.
     */
    private String xlfaId = "";
    private String xlfaMc = "";
    /**
     * Plan code read back from the "dqxlfadh" preference each time the plan dialog opens. The
     * button whose xlfadh equals it gets the selected background and fills the detail text.
     */
    private String dqxlfadh = "";
    private String fatext = "";
    /**
     * Number of plans, set by setBdclInfo to the list size or to 0 when the list is blank. All
     * three dialog buttons treat 0 or less as no plan and only speak a prompt; the plan dialog
     * also sizes its button arrays from this value.
     */
    private int xlfsSize = 0;
    Boolean xlfaBtnZt = false;

    /**
     * Package popup and its content view. They are static so openYffTcTc and the card click
     * handlers reach the views built by the most recent setBdclInfo call; card children are found
     * by numeric id inside setmeal_view.
     */
    private static PopupWindow setmeal_popup;
    private static View setmeal_view;
    private static LinearLayout yfftcContent;
    /**
     * JSON of the package card last tapped in openYffTcTc. The payment area passes it to
     * YffQRCodeServer.getQRCode. It starts as null and otherwise keeps whatever the last selection
     * left.
     */
    public static JSONObject yffInfo;

    private Banner banner;
    private ArrayList<String> list_path;//轮播图片路径
    private ArrayList<String> list_title;//轮播图片名称
    /**
     * Plan codes in button order. The array is rebuilt with length xlfsSize each time the plan
     * dialog opens with plans present.
     */
    public static String[] xlfadhs;

    private CodeView codeView;
    //MainiCoachPad对象
    private MainiCoachPad mainiCoachPad;
    private BaiDuTTsPlayer baiDuTTsPlayer;

    private PopupWindow xlfaDig;
    private PopupWindow yymsDig;

    public View xlview;
    private View yymsview;


    private ArrayList<Integer> imagePath;
    private ArrayList<String> imageTitle;
    private  MyImageLoader mMyImageLoader;
    private Banner mBanner;

    /**
     * Switch inside the plan dialog. Its checked state mirrors the "rgcfBtnZt" preference, which
     * is stored as the string "true" or "false".
     */
    private Switch rgcf_btn;

    private int densityDpi;
    private int screenWidth;
    /**
     * Popup and image sizes in pixels. Each is the screen width divided by a fixed ratio, so the
     * layout scales with width only. On a 1280 px wide screen the plan and voice popups come out
     * at roughly 600 by 308 px, and each voice image at roughly 159 by 200 px.
     */
    private int yyms_xlfa_dialog_width ;
    private int yyms_xlfa_dialog_height ;
    private int yyms_dialog_x ;
    private int yyms_dialog_y ;
    private int yyms_img_width ;
    private int yyms_img_height ;
    private int yyms_img_marginLeft ;
    private int yyms_img_marginLeft2 ;
    /**
     * Offsets passed to showAtLocation with Gravity.TOP: about 295 and 100 px at 1280 px width.
     * The plan popup therefore sits further right than the voice popup, which uses about 180 and
     * 100.
     */
    private int xlfa_dialog_x ;
    private int xlfa_dialog_y ;
    /**
     * Package popup size, roughly 728 by 420 px at 1280 px width.
     */
    private int setmeal_width ;
    private int setmeal_heigh ;

    /**
     * Signal icons. Each shows its "02" drawable for "0", its "03" drawable for "1" and its "01"
     * drawable for other values, as set by carInfo and setSignalState.
     */
    private ImageView aqdImg;
    private ImageView ssImg;
    private ImageView wdImg;
    private ImageView cmImg;
    private ImageView fzdImg;
    private ImageView skdImg;
    private ImageView ysqImg;
    private ImageView zdtbImg;
    private ImageView jgdImg;
    private ImageView lbImg;
    private ImageView zyImg;
    private ImageView qyImg;
    private ImageView zzxdImg;
    private ImageView xhImg;
    private ImageView ygdImg;
    private ImageView dhImg;
    private ImageView zhsjImg;
    private ImageView yzxdImg;
    private ImageView ssdImg;
    private ImageView lhqImg;
    private ImageView zdryjcImg;
    private ImageView nhsjImg;
    private ImageView cwldImg;
    private ImageView ctldImg;


    /**
     * Instrument readouts filled by carInfo and setSignalState. sdText carries the " km/h" suffix,
     * while ewsdText repeats the speed with two decimals.
     */
    private TextView fxText;
    private TextView rtkText;
    private TextView zbxText;
    private TextView zbyText;
    private TextView sdText;
    private TextView ewsdText;
    private TextView hxjText;
    private TextView wxsText;
    private TextView dwText;
    private TextView wxsjText;
    private TextView jxjcText;
    private TextView kskmText;
    private TextView hphmText;
    private TextView czzdhText;

    /**
     * Button row inside the plan dialog view (xlview). It is emptied before the plan buttons are
     * rebuilt on every opening.
     */
    private LinearLayout mainBtnContext;
    private RelativeLayout setmeal_payment;
    private TextView xlfaKskm;
    private Button yffbtn;
    private ImageView yfftcImg;
    private TextView yfftcText;

    /**
     * The context must be the MainiCoachPad activity itself, or the cast throws
     * ClassCastException. The TTS player is initialised here, and the listeners' speak calls rely
     * on it. All findViewById lookups run against the activity's current content, so its layout
     * must already be set when this object is built.
     */
    public MainInfo(Context context) {
        this.mainiCoachPad = (MainiCoachPad)context;
        mainiCoachPad1 = (MainiCoachPad)context;
        baiDuTTsPlayer = BaiDuTTsPlayer.getI();
        baiDuTTsPlayer.init(mainiCoachPad);
        densityDpi = mainiCoachPad.getResources().getDisplayMetrics().densityDpi;
        screenWidth = mainiCoachPad.getResources().getDisplayMetrics().widthPixels;
        densityDpi1 = mainiCoachPad.getResources().getDisplayMetrics().densityDpi;
        screenWidth1 = mainiCoachPad.getResources().getDisplayMetrics().widthPixels;
        // Each size is the screen width over a fixed divisor, truncated by the int cast. For
        // example, 1280 / 6.4 gives 200 for yyms_img_height, and 1280 / 128 gives 10 for
        // yyms_img_marginLeft2 through integer division.
        yyms_xlfa_dialog_width = (int) (screenWidth/2.1333333333333333);
        yyms_xlfa_dialog_height = (int) (screenWidth/4.1558441558441555);
        yyms_dialog_x = (int) (screenWidth/7.111111111111111);
        yyms_dialog_y = (int) (screenWidth/12.8);
        yyms_img_width = (int) (screenWidth/8.050314465408805);
        yyms_img_height=(int) (screenWidth/6.4);
        yyms_img_marginLeft=(int) (screenWidth/28.444444444444443);
        yyms_img_marginLeft2=screenWidth/128;
        xlfa_dialog_x=(int) (screenWidth/4.338983050847458);
        xlfa_dialog_y=(int) (screenWidth/12.8);
        setmeal_width=(int)(screenWidth/1.7582417582417582);
        setmeal_heigh=(int) (screenWidth / 3.0476190476190474);

        // The icons and readouts are looked up once and kept. carInfo and setSignalState update
        // them through these references without further lookups.
        this.aqdImg = (ImageView)mainiCoachPad.findViewById(R.id.mainaqd);
        this.ssImg = (ImageView)mainiCoachPad.findViewById(R.id.mainss);
        this.wdImg = (ImageView)mainiCoachPad.findViewById(R.id.mainwd);
        this.cmImg = (ImageView)mainiCoachPad.findViewById(R.id.maincm);
        this.fzdImg = (ImageView)mainiCoachPad.findViewById(R.id.mainfzd);
        this.skdImg = (ImageView)mainiCoachPad.findViewById(R.id.mainskd);
        this.ysqImg = (ImageView)mainiCoachPad.findViewById(R.id.mainysq);
        this.zdtbImg = (ImageView)mainiCoachPad.findViewById(R.id.mainzdtb);
        this.jgdImg = (ImageView)mainiCoachPad.findViewById(R.id.mainjgd);
        this.lbImg = (ImageView)mainiCoachPad.findViewById(R.id.mainlb);
        this.zyImg = (ImageView)mainiCoachPad.findViewById(R.id.mainzy);
        this.qyImg = (ImageView)mainiCoachPad.findViewById(R.id.mainqy);
        this.zzxdImg = (ImageView)mainiCoachPad.findViewById(R.id.mainzzxd);
        this.xhImg = (ImageView)mainiCoachPad.findViewById(R.id.mainxh);
        this.ygdImg = (ImageView)mainiCoachPad.findViewById(R.id.mainygd);
        this.dhImg = (ImageView)mainiCoachPad.findViewById(R.id.maindh);
        this.zhsjImg = (ImageView)mainiCoachPad.findViewById(R.id.mainzhsj);
        this.yzxdImg = (ImageView)mainiCoachPad.findViewById(R.id.mainyzxd);
        this.ssdImg = (ImageView)mainiCoachPad.findViewById(R.id.mainssd);
        this.lhqImg = (ImageView)mainiCoachPad.findViewById(R.id.mainlhq);
        this.zdryjcImg = (ImageView)mainiCoachPad.findViewById(R.id.mainzdryjc);
        this.nhsjImg = (ImageView)mainiCoachPad.findViewById(R.id.mainnhsj);
        this.cwldImg = (ImageView)mainiCoachPad.findViewById(R.id.maincwld);
        this.ctldImg = (ImageView)mainiCoachPad.findViewById(R.id.mainctld);
        //仪表
        this.fxText = (TextView) mainiCoachPad.findViewById(R.id.mainfx);
        this.rtkText = (TextView) mainiCoachPad.findViewById(R.id.mainrtk);
        this.zbxText = (TextView) mainiCoachPad.findViewById(R.id.mainzbx);
        this.zbyText = (TextView) mainiCoachPad.findViewById(R.id.mainzby);
        this.sdText = (TextView) mainiCoachPad.findViewById(R.id.mainsd);
        this.ewsdText = (TextView) mainiCoachPad.findViewById(R.id.ew_sd);
        this.hxjText = (TextView) mainiCoachPad.findViewById(R.id.mainhxj);
        this.wxsText = (TextView) mainiCoachPad.findViewById(R.id.mainwxs);
        this.dwText = (TextView) mainiCoachPad.findViewById(R.id.maindw);
        this.wxsjText = (TextView) mainiCoachPad.findViewById(R.id.mainwxsj);
        this.jxjcText = (TextView) mainiCoachPad.findViewById(R.id.mainjxjc);
        this.kskmText = (TextView) mainiCoachPad.findViewById(R.id.mainkskm);
        this.hphmText = (TextView) mainiCoachPad.findViewById(R.id.mainhphm);
        this.czzdhText = (TextView) mainiCoachPad.findViewById(R.id.mainczzdsbsbm);

        this.html_km ="<html><span style=\\\"font-size:8px;\\\"> km/h</span></html>";
    }


    /***
     * 函数功能:设置绑定车辆详情
     */
    public void setBdclInfo(){
        // Steps run in a fixed order: cache the plans, create the plan, voice-mode and package
        // popups with their listeners, set xlfsSize, highlight the stored voice mode, then fill
        // the header, carousel and package button from the bound device. Everything sits in one
        // try, so an exception at any step skips all later steps after printing its stack trace.
        try {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                // 获取当前绑定设备信息
                JSONObject responseObject = SysCache.getBindDeviceJson();
                // 获取训练方案
                xlfas = SysCache.getXlfas();
                // AIUIVoice keeps its own plan list. It is cleared and refilled here so it holds
                // the same entries as xlfas after each call.
                AIUIVoice.xlfas.clear();
                AIUIVoice.xlfas.addAll(xlfas);

                // 获取页面上的简称
                TextView jxjcView = (TextView) mainiCoachPad.findViewById(R.id.mainjxjc);
                // 科目显示
                TextView kskmView = (TextView) mainiCoachPad.findViewById(R.id.mainkskm);
                // 获取页面上的车牌号码
                TextView hphmView = (TextView) mainiCoachPad.findViewById(R.id.mainhphm);
                // 获取页面上的车载终端设备
                TextView czzdhView = (TextView) mainiCoachPad.findViewById(R.id.mainczzdsbsbm);

                // 训练方案
                xlview = LayoutInflater.from(mainiCoachPad).inflate(R.layout.xlfaview_dialog_commom, null,false);
                codeView = new CodeView(mainiCoachPad);

                // 训练方案控件
                xlfaDig = new PopupWindow(xlview);
                xlfaDig.setWidth(yyms_xlfa_dialog_width);//设置宽度
                xlfaDig.setHeight(yyms_xlfa_dialog_height);//设置高度
                xlfaDig.setFocusable(true);
                xlfaDig.setTouchable(true);
                xlfaDig.setOutsideTouchable(true);
                xlfaDig.setAnimationStyle(R.style.pop_animation);//设置动画
                xlfaDig.setClippingEnabled(true);
                rgcf_btn = xlview.findViewById(R.id.rgcf_btn);

                // Any stored value other than exactly "true", including the empty default, leaves
                // the switch unchecked.
                String rgcfBtnZt = SPUtil.getString(mainiCoachPad,"rgcfBtnZt","");
                if("true".equals(rgcfBtnZt)){
                    rgcf_btn.setChecked(true);
                }else{
                    rgcf_btn.setChecked(false);
                }

                // This is a click listener, not a checked-change listener, so setChecked above
                // does not fire it. The preference is written only when the user taps the switch.
                rgcf_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Switch rgcfBtn = ((Switch)view);
                        if(rgcfBtn.isChecked()){
                            SPUtil.putString(mainiCoachPad,"rgcfBtnZt","true");
                        }else{
                            SPUtil.putString(mainiCoachPad,"rgcfBtnZt","false");
                        }
                    }
                });

                //语音模式
                yymsview = LayoutInflater.from(mainiCoachPad).inflate(R.layout.yymsview_dialog_commom, null,false);

                // The voice-mode popup uses the same size as the plan popup and is configured the
                // same way. yymsBtnOnClickListener shows it at yyms_dialog_x, yyms_dialog_y.
                yymsDig = new PopupWindow(yymsview);
                yymsDig.setWidth(yyms_xlfa_dialog_width);//设置宽度
                yymsDig.setHeight(yyms_xlfa_dialog_height);//设置高度
                yymsDig.setFocusable(true);
                yymsDig.setTouchable(true);
                yymsDig.setOutsideTouchable(true);
                yymsDig.setAnimationStyle(R.style.pop_animation);//设置动画
                yymsDig.setClippingEnabled(true);

                // Outside touches do not close the package popup. It closes through the payment
                // area or a dismiss call, and its dismiss listener restores the alpha that
                // openYffTcTc drops to 0.1.
                setmeal_view = LayoutInflater.from(mainiCoachPad).inflate(R.layout.paid_plans_page, null,false);

                setmeal_popup = new PopupWindow(setmeal_view);
                setmeal_popup.setWidth(setmeal_width);//设置宽度
                setmeal_popup.setHeight(setmeal_heigh);//设置高度
                setmeal_popup.setFocusable(true);
                setmeal_popup.setTouchable(true);
                setmeal_popup.setOutsideTouchable(false);
                setmeal_popup.setAnimationStyle(R.style.pop_animation);//设置动画

                yfftcContent = setmeal_view.findViewById(R.id.yfftcContent);
                setmeal_payment = setmeal_view.findViewById(R.id.payment);

                // Tapping the payment area closes the popup first, which fires its dismiss
                // listener and restores window alpha. It then requests a payment QR code for the
                // package held in yffInfo, passing the literal "2".
                setmeal_payment.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!MyUtils.isDestroy(mainiCoachPad)){
                            setmeal_popup.dismiss();

                            JSONObject re = yffInfo;
                            new YffQRCodeServer(mainiCoachPad).getQRCode("2",re);
                        }
                    }
                });

                // All three dismiss listeners set the window alpha back to 1. The isDestroy guard
                // skips the window call once the activity has been destroyed.
                xlfaDig.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if(!MyUtils.isDestroy(mainiCoachPad)){
                            WindowManager.LayoutParams lp= mainiCoachPad.getWindow().getAttributes();
                            lp.alpha=1f;
                            mainiCoachPad.getWindow().setAttributes(lp);
                        }

                    }

                });

                yymsDig.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if(!MyUtils.isDestroy(mainiCoachPad)){
                            WindowManager.LayoutParams lp= mainiCoachPad.getWindow().getAttributes();
                            lp.alpha=1f;
                            mainiCoachPad.getWindow().setAttributes(lp);
                        }

                    }
                });

                setmeal_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if(!MyUtils.isDestroy(mainiCoachPad)){
                            WindowManager.LayoutParams lp = mainiCoachPad.getWindow().getAttributes();
                            lp.alpha=1f;
                            mainiCoachPad.getWindow().setAttributes(lp);
                        }

                    }
                });

                // 判断是否有训练方案
                if(MyUtils.isNotBlank(xlfas)){
                    xlfsSize = xlfas.size();
                }else{
                    xlfsSize = 0;
                }

                ImageView gjjxpptpImg = (ImageView) yymsview.findViewById(R.id.gjjxpptp);
                ImageView ppmstpImg = (ImageView) yymsview.findViewById(R.id.ppmstp);
                ImageView cjjxtpImg = (ImageView) yymsview.findViewById(R.id.cjjxtp);
                ImageView gjjxtpImg = (ImageView) yymsview.findViewById(R.id.gjjxtp);

                // When nothing is stored, the judging mode YYBF_PPMS is saved as the default. The
                // local variable still holds the value read here, so the highlight below is chosen
                // from that value on this pass.
                String teachingVoiceStatus = SysCache.teachingVoiceStatus(mainiCoachPad);

                if(MyUtils.isBlank(teachingVoiceStatus)){
                    SPUtil.putString(mainiCoachPad,"teachingVoiceStatus",Conts.YYBF_PPMS);
                }

                // Only the image that matches the stored mode gets its "_choose" background and
                // the explicit size. The other three keep the layout's own look until a click
                // handler resets them.
                if(Conts.YYBF_QBMS.equals(teachingVoiceStatus)){
                    //全部语音
                    ViewGroup.LayoutParams params = gjjxpptpImg.getLayoutParams();
                    params.height = yyms_img_height;
                    params.width = yyms_img_width;
                    gjjxpptpImg.setLayoutParams(params);
                    gjjxpptpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    gjjxpptpImg.setBackgroundResource(R.drawable.gjjxpp_choose);
                }else if(Conts.YYBF_CJJX.equals(teachingVoiceStatus)){
                    //教学语音
                    ViewGroup.LayoutParams params = cjjxtpImg.getLayoutParams();
                    params.height = yyms_img_height;
                    params.width = yyms_img_width;
                    cjjxtpImg.setLayoutParams(params);
                    cjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    cjjxtpImg.setBackgroundResource(R.drawable.cjjx_choose);
                }else if(Conts.YYBF_PPMS.equals(teachingVoiceStatus)){
                    //评判语音
                    ViewGroup.LayoutParams params = ppmstpImg.getLayoutParams();
                    params.height = yyms_img_height;
                    params.width = yyms_img_width;
                    ppmstpImg.setLayoutParams(params);
                    ppmstpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    ppmstpImg.setBackgroundResource(R.drawable.ppms_choose);
                }else if(Conts.YYBF_GJJX.equals(teachingVoiceStatus)){
                    //关键教学
                    ViewGroup.LayoutParams params = gjjxtpImg.getLayoutParams();
                    params.height = yyms_img_height;
                    params.width = yyms_img_width;
                    gjjxtpImg.setLayoutParams(params);
                    gjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    gjjxtpImg.setBackgroundResource(R.drawable.gjjx_choose);
                }

                // Each voice-mode image has its own listener class. Every one resets all four
                // images before highlighting itself, so only one looks selected after a tap.
                gjjxpptpImg.setOnClickListener(new gjjxpptpOnclickListener());
                ppmstpImg.setOnClickListener(new ppmstpOnclickListener());
                cjjxtpImg.setOnClickListener(new cjjxtpOnclickListener());
                gjjxtpImg.setOnClickListener(new gjjxtpOnclickListener());

                // The subject code "kskm" picks the layout. "2" shows km2View and hides km3View,
                // "3" does the reverse, and any other code only blanks the subject label and
                // leaves both layouts as they were.
                LinearLayout km2Layout = mainiCoachPad.main_layout.findViewById(R.id.km2View);
                HorizontalScrollView km3View = mainiCoachPad.main_layout.findViewById(R.id.km3View);

                // 判断车辆设备信息是否为空值
                if (responseObject!=null){
                    if(responseObject.getString("kskm").equals("2")){
                        // 科二界面
                        km2Layout.setVisibility(View.VISIBLE);
                        km3View.setVisibility(View.GONE);
                        kskmView.setText("科目二");
                    }else if(responseObject.getString("kskm").equals("3")){
                        // 科三界面
                        km3View.setVisibility(View.VISIBLE);
                        km2Layout.setVisibility(View.GONE);
                        kskmView.setText("科目三");
                    } else{
                        kskmView.setText("");
                    }

                    // 车牌号码显示
                    if(MyUtils.isNotBlank(responseObject.getString("hphm"))){
                        hphmView.setText(responseObject.getString("hphm"));
                    }
                    // 车载终端设备识别码
                    if(MyUtils.isNotBlank(responseObject.getString("czzdsbsbm"))){
                        czzdhView.setText(responseObject.getString("czzdsbsbm"));
                    }
                    // 简称显示
                    if(MyUtils.isNotBlank(responseObject.getString("kcjc"))){
                        jxjcView.setText(responseObject.getString("kcjc"));
                    }


                    // The carousel uses the three server images xlctp1 to xlctp3 only when all
                    // three are non-blank. Otherwise initData shows the three bundled drawables.
                    if(MyUtils.isBlank(responseObject)){
                        //初始化幻灯片
                        initData();
                    }else if(MyUtils.isNotBlank(responseObject.getString("xlctp1"))
                            && MyUtils.isNotBlank(responseObject.getString("xlctp2"))
                            && MyUtils.isNotBlank(responseObject.getString("xlctp3"))){
                        //标准轮播图
                        initView(responseObject.getString("xlctp1"),responseObject.getString("xlctp2"),responseObject.getString("xlctp3"));
                    }else{
                        //如果服务端没有返回，则默认本地幻灯片
                        initData();
                    }

                    // The package button's visibility is set after the header, and only on this
                    // bound-device path.
                    initYffan();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置主页面
     * 初始化轮播图
     */
    public void initData() {
        if(!MyUtils.isDestroy(mainiCoachPad)){
            // The bundled carousel hands three drawable resource ids to MyImageLoader, which
            // passes them to Glide as Integer models. The banner switches every 3000 ms with the
            // ZoomOutSlide transformer.
            this.imagePath = new ArrayList<Integer>();
            this.imagePath.add(R.drawable.drivecarousel01);
            this.imagePath.add(R.drawable.drivecarousel02);
            this.imagePath.add(R.drawable.drivecarousel03);

            mMyImageLoader = new MyImageLoader();

            this.mBanner = ((Banner) mainiCoachPad.findViewById(R.id.banner));

            //设置banner样式
            mBanner.setBannerStyle(0);
            //设置图片加载器
            mBanner.setImageLoader(mMyImageLoader);

            mBanner.setBannerAnimation(Transformer.ZoomOutSlide);
            //设置轮播时间
            mBanner.setDelayTime(3000);
            //设置是否自动轮播
            mBanner.isAutoPlay(true);
            //设置指示器位置（当banner模式中有指示器时）
            mBanner.setIndicatorGravity(6);

            // start comes after every setter; the library's own note in initView says it must be
            // called last.
            mBanner.setImages(imagePath);
            mBanner.start();
        }
    }

    /**
     * Shows the server carousel with the same banner settings as initData, but with the Default
     * transformer and MyLoader. MyLoader casts each path to String, so all three arguments must be
     * path or URL strings. A repeat call replaces the image list on the same banner view.
     */
    public  void initView(String path1,String path2,String path3) {
        if(!MyUtils.isDestroy(mainiCoachPad)){
            banner = (Banner) mainiCoachPad.findViewById(R.id.banner);
            list_path = new ArrayList<>();
            list_path.add(path1);
            list_path.add(path2);
            list_path.add(path3);

            //设置banner样式
            banner.setBannerStyle(0);
            //设置图片加载器
            banner.setImageLoader(new MyLoader());
            //设置banner动画效果
            banner.setBannerAnimation(Transformer.Default);
            //设置轮播时间
            banner.setDelayTime(3000);
            //设置是否自动轮播
            banner.isAutoPlay(true);
            //设置指示器位置（当banner模式中有指示器时）
            banner.setIndicatorGravity(6);
            //banner设置方法全部调用完毕时最后调用
            banner.setImages(list_path).start();
        }
    }

    //设置开始考试信息（用户信息和证件照）
    public void setUserInfo(){
        // Attaches listeners to the two tab pairs and the three dialog buttons. printConsole is
        // copied from the activity before any listener is attached, so the listeners' myToast
        // calls use it. If userInfo is null, the exception reaches the catch only after all
        // listeners are set.
        try {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                printConsole = mainiCoachPad.printConsole;
                JSONObject userInfo =  SysCache.getUserCacheJson();

                TextView kfnrBtnView = mainiCoachPad.findViewById(R.id.kfnrFgBtn);
                TextView xlgcBtnView = mainiCoachPad.findViewById(R.id.xlgcFgBtn);
                TextView clxhBtnView = mainiCoachPad.findViewById(R.id.clxhFgBtn);
                TextView zdxxBtnView = mainiCoachPad.findViewById(R.id.zdxxFgBtn);

                kfnrBtnView.setOnClickListener(new onclickMainKfnr());
                xlgcBtnView.setOnClickListener(new onclickMainXlgc());
                clxhBtnView.setOnClickListener(new onclickMainClxh());
                zdxxBtnView.setOnClickListener(new onclickMainZdxx());

                TextView sjhView = (TextView) mainiCoachPad.findViewById(R.id.mainsjh);

                // 训练方案按钮点击事件
                Button xlfaBtnView = (Button) mainiCoachPad.findViewById(R.id.xlfaBtn);
                xlfaBtnView.setOnClickListener(new xlfaBtnOnClickListener());

                //语音模式选择
                Button yymsBtnView = (Button) mainiCoachPad.findViewById(R.id.yymsBtn);
                yymsBtnView.setOnClickListener(new yymsBtnOnClickListener());

                //付费套餐选择
                Button ytfBtnView = (Button) mainiCoachPad.findViewById(R.id.yfftcBtn);
                ytfBtnView.setOnClickListener(new yfftcbtnOnClickListener());

                // The bitmap decode below has no effect on the view; it can only throw, which the
                // catch absorbs.
                String dataImg = "data:image/jpeg;base64,"+userInfo.getString("txImg");

                // split(",")[1] takes the text after the first comma. That is the txImg value as
                // long as the value contains no comma itself.
                String dataSC =  dataImg.split(",")[1];

                byte[] bytes = Base64.decode(dataSC,Base64.DEFAULT);

                BitmapFactory.decodeByteArray(bytes,0,bytes.length);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /*
    * 输出到控制台并弹出提示
    * */
    public static void myToast(MainiCoachPad mainiCoachPad, PrintConsole printConsole, String message){
        // Being static, it takes the activity and console explicitly. The console line is printed
        // first; if printConsole is null, the NullPointerException is caught before runOnUiThread,
        // so neither output appears.
        try{
            printConsole.printConsole(message);
            mainiCoachPad.runOnUiThread(new MyToastThread(mainiCoachPad,message));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 设置车辆相关值(空值显示为'--')
     * @param value 定位数据与车辆信号数据，以最后一个'$'分隔
     */
    public void carInfo(String value){
        // The value holds location fields, then a '$', then signal fields, both comma separated. A
        // value with no '$' gives indexOf -1, so substring(0, -1) throws and the outer catch
        // swallows it with nothing updated.
        try {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                // 车辆相关数据
                int indexOf = value.lastIndexOf("$");
                // 定位数据
                String dwsj = value.substring(0,indexOf);
                // 车辆信号数据
                String clxh = value.substring(indexOf);
                // 拆解定位数据
                String arrDwsj[] = dwsj.split(",");
                // 拆解车辆信号
                String arrClxh[] = clxh.split(",");

                // Both the runOnUiThread hop and the inner post are needed, because carInfo can be
                // called off the UI thread. These Runnables run later on the UI thread, outside
                // this method's try, so each catches its own exceptions.
                mainiCoachPad.runOnUiThread(new Runnable() {     //必须要加
                    @Override
                    public void run() {
                        aqdImg.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads reach signal index 30, so the list needs at least 31
                                // entries. With fewer, the first out-of-range read throws: icons
                                // updated before it keep the new state, and those after it keep
                                // the old one.
                                try {
                                    //车辆信号状态
                                    CLXH_AQD = arrClxh[4];
                                    CLXH_XH = arrClxh[5];

                                    // Each icon uses a three-way choice: "0" gives the 02
                                    // drawable, "1" the 03 drawable, and anything else, blank
                                    // included, the 01 drawable. For example, arrClxh[4] = "1"
                                    // shows aqd03.
                                    aqdImg.setBackgroundResource(arrClxh[4].equals("0") ? R.drawable.aqd02 : arrClxh[4].equals("1") ? R.drawable.aqd03 : R.drawable.aqd01);
                                    ssImg.setBackgroundResource(arrClxh[18].equals("0") ? R.drawable.ss02 : arrClxh[18].equals("1") ? R.drawable.ss03 : R.drawable.ss01);
                                    wdImg.setBackgroundResource(arrClxh[10].equals("0") ? R.drawable.wd02 : arrClxh[10].equals("1") ? R.drawable.wd03 : R.drawable.wd01);
                                    cmImg.setBackgroundResource(arrClxh[19].equals("0") ? R.drawable.cm02 : arrClxh[19].equals("1") ? R.drawable.cm03 : R.drawable.cm01);
                                    fzdImg.setBackgroundResource(arrClxh[24].equals("0") ? R.drawable.fzd02 : arrClxh[24].equals("1") ? R.drawable.fzd03 : R.drawable.fzd01);
                                    skdImg.setBackgroundResource(arrClxh[11].equals("0") ? R.drawable.skd02 : arrClxh[11].equals("1") ? R.drawable.skd03 : R.drawable.skd01);
                                    ysqImg.setBackgroundResource(arrClxh[12].equals("0") ? R.drawable.ysq02 : arrClxh[12].equals("1") ? R.drawable.ysq03 : R.drawable.ysq01);
                                    zdtbImg.setBackgroundResource(arrClxh[15].equals("0") ? R.drawable.zdtb02 : arrClxh[15].equals("1") ? R.drawable.zdtb03 : R.drawable.zdtb01);
                                    jgdImg.setBackgroundResource(arrClxh[9].equals("0") ? R.drawable.jgd02 : arrClxh[9].equals("1") ? R.drawable.jgd03 : R.drawable.jgd01);
                                    lbImg.setBackgroundResource(arrClxh[6].equals("0") ? R.drawable.lb02 : arrClxh[6].equals("1") ? R.drawable.lb03 : R.drawable.lb01);
                                    zyImg.setBackgroundResource(arrClxh[25].equals("0") ? R.drawable.zy02 : arrClxh[25].equals("1") ? R.drawable.zy03 : R.drawable.zy01);
                                    qyImg.setBackgroundResource(arrClxh[21].equals("0") ? R.drawable.qy02 : arrClxh[21].equals("1") ? R.drawable.qy03 : R.drawable.qy01);
                                    zzxdImg.setBackgroundResource(arrClxh[13].equals("0") ? R.drawable.zzxd02 : arrClxh[13].equals("1") ? R.drawable.zzxd03 : R.drawable.zzxd01);
                                    xhImg.setBackgroundResource(arrClxh[5].equals("0") ? R.drawable.xh02 : arrClxh[5].equals("1") ? R.drawable.xh03 : R.drawable.xh01);
                                    ygdImg.setBackgroundResource(arrClxh[8].equals("0") ? R.drawable.ygd02 : arrClxh[8].equals("1") ? R.drawable.ygd03 : R.drawable.ygd01);
                                    dhImg.setBackgroundResource(arrClxh[17].equals("0") ? R.drawable.dh02 : arrClxh[17].equals("1") ? R.drawable.dh03 : R.drawable.dh01);
                                    zhsjImg.setBackgroundResource(arrClxh[26].equals("0") ? R.drawable.zhsj02 : arrClxh[26].equals("1") ? R.drawable.zhsj03 : R.drawable.zhsj01);
                                    yzxdImg.setBackgroundResource(arrClxh[14].equals("0") ? R.drawable.yzxd02 : arrClxh[14].equals("1") ? R.drawable.yzxd03 : R.drawable.yzxd01);
                                    ssdImg.setBackgroundResource(arrClxh[16].equals("0") ? R.drawable.ssd02 : arrClxh[16].equals("1") ? R.drawable.ssd03 : R.drawable.ssd01);
                                    lhqImg.setBackgroundResource(arrClxh[20].equals("0") ? R.drawable.lhq02 : arrClxh[20].equals("1") ? R.drawable.lhq03 : R.drawable.lhq01);
                                    zdryjcImg.setBackgroundResource(arrClxh[30].equals("0") ? R.drawable.zdryjc02 : arrClxh[30].equals("1") ? R.drawable.zdryjc03 : R.drawable.zdryjc01);
                                    nhsjImg.setBackgroundResource(arrClxh[27].equals("0") ? R.drawable.nhsj02 : arrClxh[27].equals("1") ? R.drawable.nhsj03 : R.drawable.nhsj01);
                                    cwldImg.setBackgroundResource(arrClxh[23].equals("0") ? R.drawable.cwld02 : arrClxh[23].equals("1") ? R.drawable.cwld03 : R.drawable.cwld01);
                                    ctldImg.setBackgroundResource(arrClxh[22].equals("0") ? R.drawable.ctld02 : arrClxh[22].equals("1") ? R.drawable.ctld03 : R.drawable.ctld01);

                                    // The two bordered layouts follow the same fields as zdtbImg
                                    // (15) and lhqImg (20). They turn green for "0", red for "1",
                                    // and show the plain border otherwise.
                                    mainiCoachPad.layout_sc.setBackgroundResource(arrClxh[15].equals("0") ? R.drawable.textview_border_green : arrClxh[15].equals("1") ? R.drawable.textview_border_red : R.drawable.textview_border2);
                                    mainiCoachPad.layout_lhq.setBackgroundResource(arrClxh[20].equals("0") ? R.drawable.textview_border_green : arrClxh[20].equals("1") ? R.drawable.textview_border_red : R.drawable.textview_border2);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

                // This string is built on the calling thread, outside both Runnables. If the
                // location list has fewer than 15 entries, it throws into the outer catch after
                // the signal Runnable is already posted, so the icons still update while the
                // readouts do not.
                String qhwxs = "前："+ arrDwsj[13] + "  后：" + arrDwsj[14];

                mainiCoachPad.runOnUiThread(new Runnable() {     //必须要加
                    @Override
                    public void run() {
                        zbxText.post(new Runnable() {
                            @Override
                            public void run() {
                                // Location indices read here: 2 satellite data, 3 and 4 the
                                // coordinates, 6 the heading, 9 the speed and 11 the RTK status. A
                                // blank field shows "--".
                                try {
                                    // 坐标x
                                    zbxText.setText(MyUtils.isBlank(arrDwsj[3])?"--":arrDwsj[3]);
                                    // 坐标y
                                    zbyText.setText(MyUtils.isBlank(arrDwsj[4])?"--":arrDwsj[4]);
                                    // The static coordinates take the raw field, so a blank field
                                    // stores the blank, not "--".
                                    dqzbX = arrDwsj[3];
                                    dqzbY = arrDwsj[4];
                                    // 航向角
                                    hxjText.setText(MyUtils.isBlank(arrDwsj[6])?"--":arrDwsj[6]);
                                    // 卫星数据
                                    wxsjText.setText(MyUtils.isBlank(arrDwsj[2])?"--":arrDwsj[2]);
                                    // 前后卫星数
                                    wxsText.setText(qhwxs);
                                    //车速
                                    sdText.setText(MyUtils.isBlank(arrDwsj[9])?"--":arrDwsj[9] + " km/h");
                                    //车速2位小数
                                    ewsdText.setText(MyUtils.isBlank(arrDwsj[9])?"--":String.format("%.2f",Double.parseDouble(arrDwsj[9])));
                                    // 档位
                                    dwText.setText(MyUtils.isBlank(arrClxh[7])?"--":arrClxh[7].equals("-1")?"--档":arrClxh[7] + "档");
                                    // RTK定位
                                    String rtk = arrDwsj[11];
                                    // Codes 1, 4 and 5 get labels, and any other non-blank code is
                                    // shown raw. dqRTk keeps the last non-blank code, because a
                                    // blank field skips the assignment.
                                    if(MyUtils.isNotBlank(rtk)){
                                        //当前rtk状态
                                        dqRTk = rtk;
                                        if("1".equals(rtk)){
                                            rtk = "1-单点定位";
                                        }else if("4".equals(rtk)){
                                            rtk = "4-固定解";
                                        }else if("5".equals(rtk)){
                                            rtk = "5-浮点解";
                                        }
                                    }else{
                                        rtk = "--";
                                    }
                                    rtkText.setText(rtk);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the voice-mode popup's title and four images in code, replacing what the layout
     * inflated. The new images reuse the ids gjjxpptp, ppmstp, cjjxtp and gjjxtp, so findViewById
     * in the voice-mode click handlers resolves to them. The given mode decides which image uses
     * its "_choose" drawable; the rest use "_not_choose".
     */
    private void initYymsDialog(String teachingVoiceStatus) {
        if(!MyUtils.isDestroy(mainiCoachPad)){
            LinearLayout titleLayout = (LinearLayout)yymsview.findViewById(R.id.yyms_qxzyyms_layout);
            titleLayout.removeAllViews();
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The title row's height and top margin scale with width. At 1280 px that is about 24
            // px high with an 80 px top margin.
            titleLayoutParams.height = (int) (screenWidth/53.333333333333336);
            titleLayoutParams.setMargins(0, screenWidth/16, 0, 0);

            titleLayout.setLayoutParams(titleLayoutParams);
            TextView titleView = new TextView(mainiCoachPad);
            titleView.setText("请选择语音模式");
            titleView.setTextColor(mainiCoachPad.getResources().getColor(R.color.color_xlxx));
            // Text size in sp comes from width and density. At 1280 px and 320 dpi: 1280 / 64 =
            // 20, divided by 320 / 160 = 2, gives 10.
            titleView.setTextSize((int) (screenWidth/64.0/(densityDpi/160.0)));
            titleView.setPadding((int) (screenWidth/26.666666666666668), 0, 0, 0);

            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            titleViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            titleViewParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            // 语音模式按钮
            LinearLayout mainBtnConText = (LinearLayout)yymsview.findViewById(R.id.mainBtnContext);
            mainBtnConText.removeAllViews();
            FrameLayout.LayoutParams mainBtnConTextParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainBtnConTextParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mainBtnConTextParams.height = (int) (screenWidth/6.4);
            mainBtnConTextParams.setMargins(0, (int) (screenWidth/91.42857142857143), 0, 0);

            mainBtnConText.setLayoutParams(mainBtnConTextParams);

            ImageView gjjxpptpImg = new ImageView(mainiCoachPad);
            gjjxpptpImg.setId(R.id.gjjxpptp);
            gjjxpptpImg.setImageResource(Conts.YYBF_QBMS.equals(teachingVoiceStatus)? R.drawable.gjjxpp_choose:R.drawable.gjjxpp_not_choose);
            gjjxpptpImg.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams gjjxpptpImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            gjjxpptpImgParams.width = yyms_img_width;
            gjjxpptpImgParams.height = yyms_img_height;
            // The first image is inset by yyms_img_marginLeft, about 45 px at 1280 px width. The
            // other three are spaced by yyms_img_marginLeft2, 10 px at that width.
            gjjxpptpImgParams.setMargins(yyms_img_marginLeft, 0, 0, 0);
            gjjxpptpImg.setLayoutParams(gjjxpptpImgParams);

            ImageView ppmstpImg = new ImageView(mainiCoachPad);
            ppmstpImg.setId(R.id.ppmstp);
            ppmstpImg.setImageResource(Conts.YYBF_PPMS.equals(teachingVoiceStatus)? R.drawable.ppms_choose:R.drawable.ppms_not_choose);
            ppmstpImg.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams ppmstpImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            ppmstpImgParams.width = yyms_img_width;
            ppmstpImgParams.height = yyms_img_height;
            ppmstpImgParams.setMargins(yyms_img_marginLeft2, 0, 0, 0);
            ppmstpImg.setLayoutParams(ppmstpImgParams);

            ImageView cjjxtpImg = new ImageView(mainiCoachPad);
            cjjxtpImg.setId(R.id.cjjxtp);
            cjjxtpImg.setImageResource(Conts.YYBF_CJJX.equals(teachingVoiceStatus)? R.drawable.cjjx_choose:R.drawable.cjjx_not_choose);
            cjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams cjjxtpImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            cjjxtpImgParams.width = yyms_img_width;
            cjjxtpImgParams.height = yyms_img_height;
            cjjxtpImgParams.setMargins(yyms_img_marginLeft2, 0, 0, 0);
            cjjxtpImg.setLayoutParams(cjjxtpImgParams);

            ImageView gjjxtpImg = new ImageView(mainiCoachPad);
            gjjxtpImg.setId(R.id.gjjxtp);
            gjjxtpImg.setImageResource(Conts.YYBF_GJJX.equals(teachingVoiceStatus)? R.drawable.gjjx_choose:R.drawable.gjjx_not_choose);
            gjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams gjjxtpImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            gjjxtpImgParams.width = yyms_img_width;
            gjjxtpImgParams.height = yyms_img_height;
            gjjxtpImgParams.setMargins(yyms_img_marginLeft2, 0, 0, 0);
            gjjxtpImg.setLayoutParams(gjjxtpImgParams);

            // Views are added only after they are fully configured. The title fills its
            // fixed-height row in both directions.
            titleLayout.addView(titleView,titleViewParams);
            mainBtnConText.addView(gjjxpptpImg);
            mainBtnConText.addView(ppmstpImg);
            mainBtnConText.addView(cjjxtpImg);
            mainBtnConText.addView(gjjxtpImg);
        }
    }

    /**
     * Reads the package list fresh from SysCache on each call. An empty list only toasts and
     * speaks that no package has been added. Otherwise the popup is shown centred, the window is
     * dimmed to 0.1 alpha, and yfftcContent is cleared and refilled with one card per package.
     */
    public void openYffTcTc(){
        if(!MyUtils.isDestroy(mainiCoachPad)){
            List<JSONObject> setmeals = SysCache.getyyfftcs();

            if(MyUtils.isNotBlank(setmeals)){
                // check_update_btn only supplies the window the popup attaches to. Gravity.CENTER
                // with zero offsets centres the popup in that window.
                setmeal_popup.showAtLocation(mainiCoachPad1.check_update_btn, Gravity.CENTER,0,0); //设置layout在PopupWindow中显示的位置

                WindowManager.LayoutParams lp= mainiCoachPad1.getWindow().getAttributes();
                lp.alpha=0.1f;
                mainiCoachPad1.getWindow().setAttributes(lp);

                RelativeLayout[] setmealRLs = new RelativeLayout[setmeals.size()];

                // These four LayoutParams are created once and given to the matching child of
                // every card, so all cards share one set of child sizes and margins. A change made
                // to one inside the loop applies to every card.
                RelativeLayout.LayoutParams shuzhi = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams setmealTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams yuanParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams setmealwb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

                yfftcContent.removeAllViews();

                // Each card's ids are fixed offsets from its index i: name 100 + i, card 200 + i,
                // price 300 + i, unit 400 + i, description 500 + i. The click handler finds views
                // by these ids, so both places must use the same offsets. For example, the third
                // card is 202 and its price is 302.
                for(int i = 0;i<setmeals.size();i++){
                    final int goodsArrID = i;
                    setmealRLs[goodsArrID] = new RelativeLayout(mainiCoachPad1);         //自定义布局

                    setmealRLs[goodsArrID].setId(goodsArrID + 200);
                    LinearLayout.LayoutParams goodsLl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Cards after the first get a start margin of width / 91 in integer division,
                    // which is 14 px at 1280 px. Each card is width / 6 by width / 8, which is 213
                    // by 160 px at that width.
                    if (goodsArrID>0){
                        goodsLl.setMarginStart(screenWidth1 / 91);
                    }
                    goodsLl.width = screenWidth1 / 6  ;
                    goodsLl.height=screenWidth1 / 8 ;
                    setmealRLs[goodsArrID].setLayoutParams(goodsLl);
                    setmealRLs[goodsArrID].setBackgroundResource(R.drawable.setmealnoselect);  //设置布局背景

                    TextView setmelname = new TextView(mainiCoachPad1);
                    TextView setmelprice = new TextView(mainiCoachPad1);
                    TextView setmeal_yuan = new TextView(mainiCoachPad1);
                    TextView teachingcontent = new TextView(mainiCoachPad1);

                    /*套餐名称*/
                    setmelname.setText(setmeals.get(goodsArrID).getString("tcmc"));    //要填充的数据

                    // Name text size at 1280 px and 320 dpi: 1280 / 80 = 16, halved by the density
                    // factor, gives 8 sp. The price below works out to about 30 sp the same way.
                    setmelname.setTextSize((int) (screenWidth1/80.0/(densityDpi1/160.0)));
                    setmelname.setId(goodsArrID + 100);      //设置ID用于对控件布局
                    // The name is drawn rotated 315 degrees in a narrow box, with a negative left
                    // margin of width / 960, which is 1 px at 1280.
                    setmelname.setRotation(315);
                    setmelname.setTextColor(Color.WHITE);
                    setmelname.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    shuzhi.width=(int) (screenWidth1/24.0);
                    shuzhi.height=(int) (screenWidth1 / 53.0);
                    shuzhi.setMargins(-(screenWidth1 / 960), screenWidth1 / 640, 0, 0);
                    setmelname.setLayoutParams(shuzhi);

                    /*套餐金额*/
                    setmelprice.setId(goodsArrID + 300);
                    setmelprice.setText(setmeals.get(goodsArrID).getString("sfje"));
                    setmelprice.setTextSize((int) (screenWidth1/21.333333333333332/(densityDpi1/160.0)));
                    setmelprice.setTextColor(0xff999999);
                    setmelprice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    setmelprice.setGravity(Gravity.CENTER);
                    setmealTextView.width=screenWidth1/12;
                    setmealTextView.height=(int) (screenWidth1/21.0);
                    setmealTextView.setMargins((int) (screenWidth1/42.0), (int) (screenWidth1/40.0), 0, 0);
                    setmelprice.setLayoutParams(setmealTextView);

                    /*元单位*/
                    setmeal_yuan.setText("元");
                    setmeal_yuan.setId(goodsArrID + 400);
                    setmeal_yuan.setTextSize((int) (screenWidth1/49.23076923076923/(densityDpi1/160.0)));
                    setmeal_yuan.setTextColor(0xff999999);
                    setmeal_yuan.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    setmeal_yuan.setSingleLine(true);
                    // END_OF places the unit label after the view with id 300 + i, the price of
                    // the card being built.
                    yuanParams.addRule(RelativeLayout.END_OF, goodsArrID + 300);
                    yuanParams.width=(int) (screenWidth1/40.0);
                    yuanParams.height=(int) (screenWidth1/40.0);
                    yuanParams.setMargins(0, (int) (screenWidth1/21.0), 0, 0);
                    setmeal_yuan.setLayoutParams(yuanParams);

                    /*套餐描述*/
                    teachingcontent.setText(setmeals.get(goodsArrID).getString("tcsm"));
                    teachingcontent.setId(goodsArrID + 500);
                    teachingcontent.setTextSize((int) (screenWidth1/53.333333333333336/(densityDpi1/160.0)));
                    teachingcontent.setTextColor(Color.WHITE);
                    teachingcontent.setGravity(Gravity.CENTER);
                    setmealwb.width=(int) (screenWidth1/6.0);
                    setmealwb.height=(int) (screenWidth1/42.0);
                    setmealwb.setMargins(0, (int) (screenWidth1/11.0), 0, 0);
                    teachingcontent.setLayoutParams(setmealwb);


                    setmealRLs[goodsArrID].addView(setmelname);
                    setmealRLs[goodsArrID].addView(setmelprice);
                    setmealRLs[goodsArrID].addView(setmeal_yuan);
                    setmealRLs[goodsArrID].addView(teachingcontent);
                    yfftcContent.addView(setmealRLs[goodsArrID]);

                    // The handler re-reads the package list from SysCache at click time and
                    // indexes it by card position.
                    setmealRLs[goodsArrID].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            List<JSONObject> setmeals = SysCache.getyyfftcs();
                            RelativeLayout[] setmealRLs = new RelativeLayout[setmeals.size()];

                            RelativeLayout v_r = setmeal_view.findViewById(view.getId());//点击的RelativeLayout
                            // Card position is the id modulo 10, which equals the index for ids
                            // 200 to 209. For example, 203 % 10 = 3, after which the texts are
                            // found as 103, 303, 403 and 503.
                            int r_id = view.getId()%10;
                            TextView setmeal_name = setmeal_view.findViewById(100 + r_id);
                            TextView setmeal_price = setmeal_view.findViewById(300 + r_id);
                            TextView setmeal_yuan = setmeal_view.findViewById(400 + r_id);
                            TextView setmeal_wb = setmeal_view.findViewById(500 + r_id);

                            // yffInfo is set on every card tap, so the payment handler in
                            // setBdclInfo uses the last card tapped.
                            yffInfo = setmeals.get(r_id);

                            // Every card is first reset to the unselected background and colours.
                            // Then only the tapped card gets the selected background and gold
                            // price, so one card appears selected at a time.
                            for(int i = 0;i<setmeals.size();i++){
                                TextView r_text_view = setmeal_view.findViewById(i + 100);
                                RelativeLayout setmeal_RL = setmeal_view.findViewById(i + 200);
                                TextView r_price_view = setmeal_view.findViewById(i + 300);
                                TextView yuan_view = setmeal_view.findViewById(i + 400);
                                TextView wb_view = setmeal_view.findViewById(i + 500);
                                r_text_view.setTextColor(Color.WHITE);//恢复全部未选中颜色
                                r_price_view.setTextColor(0xff999999);
                                yuan_view.setTextColor(0xff999999);
                                wb_view.setTextColor(Color.WHITE);
                                setmeal_RL.setBackgroundResource(R.drawable.setmealnoselect);

                            }
                            v_r.setBackgroundResource(R.drawable.setmealselect);//设置点击item背景为选中背景
                            setmeal_name.setTextColor(0xff604f00);//点击后名称颜色
                            setmeal_price.setTextColor(0xffffd300);//字体设置为金色
                            setmeal_yuan.setTextColor(0xffffd300);//字体设置为金色
                            setmeal_wb.setTextColor(0xff333333);
                            // The package name is both spoken and shown through the activity's own
                            // player and toast helper.
                            mainiCoachPad.baiDuTTsPlayer.speak(setmeal_name.getText().toString());
                            mainiCoachPad.myToast(setmeal_name.getText().toString(), Toast.LENGTH_SHORT, CustomeToast.DEFAULT_COLOR);
                        }
                    });

                }

            }else{
                //套餐未添加提示
                myToast(mainiCoachPad1,printConsole,"当前考场未添加套餐！");
                // printConsole is set only by setUserInfo. If it is unset, the myToast call above
                // fails inside its own catch before posting a toast, and this spoken message is
                // the only output.
                mainiCoachPad.baiDuTTsPlayer.speak("当前考场未添加套餐");
            }
        }
    }

    /**
     *
     * 功能描述：车辆训练方案按钮点击事件
     *
     */
    private class xlfaBtnOnClickListener implements View.OnClickListener {
        /**
         * Opens the plan dialog only when TrainingControlServer.trainStatus equals XL_ZT_ZBKS; in
         * any other status it speaks and toasts that the user must wait until training ends. With
         * no plans, it instead reports that the vehicle has no plan, or that a vehicle must be
         * bound when no device is bound.
         */
        @Override
        public void onClick(View v) {
            // 判断页面是否销毁
            if(!MyUtils.isDestroy(mainiCoachPad)){
                // 判断当前是否未在训练
                if (TrainingControlServer.trainStatus.equals(Conts.XL_ZT_ZBKS)){
                    // The click callback already runs on the UI thread, so runOnUiThread executes
                    // this block immediately, within the same click.
                    mainiCoachPad.runOnUiThread(new Runnable() {     //必须要加
                        @Override
                        public void run() {
                            if (xlfsSize<=0){
                                //当前车辆没有训练方案
                                // 判断是否绑定车辆
                                JSONObject responseObject = SysCache.getBindDeviceJson();
                                // 判断当前车辆是否绑定
                                if(MyUtils.isNotBlank(responseObject)){
                                    TextView xlfaKskm = xlview.findViewById(R.id.xlfaKskm);
                                    // 当前车辆没有训练方案，弹窗提示
                                    myToast(mainiCoachPad,printConsole,"当前车辆没有训练方案！");
                                    baiDuTTsPlayer.speak("当前车辆没有训练方案！");

                                    if(responseObject.getString("kskm").equals("2")){
                                        xlfaKskm.setText("科目二");
                                    }else if(responseObject.getString("kskm").equals("3")){
                                        xlfaKskm.setText("科目三");
                                    }


                                }else{
                                    myToast(mainiCoachPad,printConsole,"请先绑定车辆！");
                                    baiDuTTsPlayer.speak("请先绑定车辆！");
                                }
                            }else{
                                // 当前车辆有训练方案
                                // 获取当前存储设备信息，根据科目进行判断
                                JSONObject re = SysCache.getBindDeviceJson();

                                // 训练方案弹窗设置
                                Button xlfaBtn = mainiCoachPad.findViewById(R.id.xlfaBtn);
                                // 训练方案显示页面
                                xlfaDig.showAtLocation(xlfaBtn, Gravity.TOP ,xlfa_dialog_x ,xlfa_dialog_y);
                                xlfaDig.setClippingEnabled(true);
                                xlfaDig.setFocusable(true);
                                // Dims the activity window to 0.3 alpha. The dismiss listener set
                                // in setBdclInfo restores it to 1.
                                WindowManager.LayoutParams lp= mainiCoachPad.getWindow().getAttributes();
                                lp.alpha = 0.3f;
                                mainiCoachPad.getWindow().setAttributes(lp);
                                // 获取当前显示按钮
                                mainBtnContext = xlview.findViewById(R.id.mainBtnContext);
                                // The row is cleared first so that repeated openings do not stack
                                // duplicate buttons.
                                mainBtnContext.removeAllViews();

                                TextView xlfaXqTv = (TextView) xlview.findViewById(R.id.mainxlfaxq);
                                TextView xlfaKskm = xlview.findViewById(R.id.xlfaKskm);
                                if(re.getString("kskm").equals("2")){
                                    xlfaKskm.setText("科目二");
                                }else if(re.getString("kskm").equals("3")){
                                    xlfaKskm.setText("科目三");
                                }

                                // Buttons get ids 2000 + i, which their click handler turns back
                                // into a plan index. Spacers go only between buttons, so n plans
                                // give n buttons and n - 1 spacers.
                                Button btn[] = new Button[xlfsSize];
                                TextView hen[] = new TextView[xlfsSize];

                                dqxlfadh = SPUtil.getString(mainiCoachPad, "dqxlfadh", "");

                                xlfadhs = new String[xlfsSize];

                                for (int i = 0; i < btn.length; i++) {
                                    btn[i] = new Button(mainiCoachPad);
                                    btn[i].setId(i+2000);
                                    btn[i].setText(xlfas.get(i).getString("xlfamc"));
                                    // Button text size at 1280 px width and 320 dpi: 1280 / 40 =
                                    // 32, halved, gives 16 sp. The minimum size matches the
                                    // voice-mode images.
                                    btn[i].setTextSize((int) (screenWidth/40.0/(densityDpi/160.0)));
                                    btn[i].setPadding((int) (screenWidth/128.0), 0, (int) (screenWidth/128.0), 0);
                                    btn[i].setMinWidth(yyms_img_width);
                                    btn[i].setMinHeight(yyms_img_height);
                                    btn[i].setMinimumWidth(yyms_img_width);
                                    btn[i].setMinimumHeight(yyms_img_height);

                                    xlfadhs[i] = xlfas.get(i).getString("xlfadh");

                                    // The stored plan code decides which button is highlighted and
                                    // fills the detail text and fatext from that plan. If no plan
                                    // matches, no button is highlighted, and the detail text and
                                    // fatext keep their previous content.
                                    if (dqxlfadh.equals(xlfas.get(i).getString("xlfadh"))) {
                                        btn[i].setBackgroundResource(R.drawable.xlfaxzzt);
                                        xlfaXqTv.setText(xlfas.get(i).getString("xlxmmcs"));
                                        fatext = xlfas.get(i).getString("xlfamc");

                                    }else{
                                        btn[i].setBackgroundResource(R.drawable.xlfawxzzt);
                                    }
                                    mainBtnContext.addView(btn[i]);

                                    // Index n - 1 is the last button, so no spacer follows it.
                                    if (i != hen.length - 1) {
                                        hen[i] = new TextView(mainiCoachPad);
                                        hen[i].setMinWidth((int) (screenWidth/32.0));
                                        hen[i].setMinimumWidth((int) (screenWidth/32.0));
                                        mainBtnContext.addView(hen[i]);
                                    }

                                    btn[i].setOnClickListener(new View.OnClickListener() {

                                        // This field initialiser runs when the listener is
                                        // created. Each button therefore holds the plan list as
                                        // SysCache returned it when the dialog was built, not when
                                        // the button is tapped.
                                        List<JSONObject> xlfas = SysCache.getXlfas();

                                        @Override
                                        public void onClick(View view) {
                                            TextView xlfaXqTv = (TextView) xlview.findViewById(R.id.mainxlfaxq);
                                            JSONObject bindDeviceJson = SysCache.getBindDeviceJson();
                                            String idStr = String.valueOf(view.getId()) ;
                                            Button activity_button = xlview.findViewById(view.getId());

                                            // Clears the selected background on ids 2000 up to
                                            // 2000 + size - 1 of that list before marking the
                                            // tapped button as selected.
                                            for (int i = 0; i < xlfas.size(); i++) {
                                                Button btn1 = xlview.findViewById(i+2000);
                                                btn1.setBackgroundResource(R.drawable.xlfawxzzt);
                                            }
                                            activity_button.setBackgroundResource(R.drawable.xlfaxzzt);

                                            // The index is the id minus 2000, so tapping button
                                            // 2001 selects the second plan and reads its code,
                                            // item list and name.
                                            xlfaId = xlfas.get(Integer.parseInt(idStr)-2000).getString("xlfadh");
                                            xlfaXqTv.setText(xlfas.get(Integer.parseInt(idStr)-2000).getString("xlxmmcs"));
                                            xlfaMc = xlfas.get(Integer.parseInt(idStr)-2000).getString("xlfamc");

                                            // The item-code branch runs only when the plan has a
                                            // non-blank name.
                                            if(MyUtils.isNotBlank(xlfaMc)){

                                                // 方案项目码，根据项目码控制显示组件
                                                String rgcfxm = xlfas.get(Integer.parseInt(idStr)-2000).getString("rgcfxm");
                                                // Item codes matter only when the device's kskm is
                                                // "3". There they are stored with the province, the
                                                // item panel is shown, and each item icon is set by
                                                // updateRgcfxmZt. A non-blank code on any other
                                                // subject leaves the panel and preferences as they
                                                // were.
                                                if(MyUtils.isNotBlank(rgcfxm)){
                                                    if(bindDeviceJson.getString("kskm").equals("3")){
                                                        SPUtil.putString(mainiCoachPad,"rgcfxmZt",rgcfxm);
                                                        SPUtil.putString(mainiCoachPad,"sheng",bindDeviceJson.getString("sheng"));
                                                        // 项目码显示组件
                                                        mainiCoachPad.layout_rgcfxm.setVisibility(View.VISIBLE);
                                                        // Province code P_REGION_SHANXI shows jjdview instead of
                                                        // lhscview.
                                                        if(Conts.P_REGION_SHANXI.equals(bindDeviceJson.getString("sheng"))){
                                                            mainiCoachPad.jjdview.setVisibility(View.VISIBLE);
                                                            mainiCoachPad.lhscview.setVisibility(View.GONE);
                                                        }else{
                                                            mainiCoachPad.jjdview.setVisibility(View.GONE);
                                                            mainiCoachPad.lhscview.setVisibility(View.VISIBLE);
                                                        }
                                                        // 更新项目图标状态
                                                        updateRgcfxmZt(rgcfxm);
                                                    }
                                                }else{
                                                    // 隐藏项目组件
                                                    mainiCoachPad.layout_rgcfxm.setVisibility(View.GONE);
                                                    //ATRI界面
                                                    mainiCoachPad.atri_layout.setVisibility(View.GONE);
                                                }
                                            }

                                            // These confirmation steps run whether or not the name
                                            // check passed. xlfaBtnZt is reset, the plan name is
                                            // spoken and toasted, the code is saved under
                                            // "dqxlfadh" for the next opening, and the dialog
                                            // closes.
                                            xlfaBtnZt = false;
                                            baiDuTTsPlayer.speak("「" + xlfaMc + "」绑定成功");
                                            myToast(mainiCoachPad,printConsole,"「" + xlfaMc + "」绑定成功");
                                            SPUtil.putString(mainiCoachPad, "dqxlfadh", xlfaId);

                                            xlfaDig.dismiss();
                                        }

                                        /**
                                         *
                                         * 功能描述：根据项目码更新图标显示组件
                                         *
                                         * @param rgcfxm
                                         */
                                        private void updateRgcfxmZt(String rgcfxm) {
                                            //cc
                                            if(rgcfxm.indexOf(Conts.B14_KM3_XMDM) == -1){
                                                // Each of the six item icons follows the same rule.
                                                // If rgcfxm does not contain the item's code as a
                                                // substring, the static image is shown, the view is
                                                // disabled and its atri_*_state preference is set to
                                                // empty. Otherwise Glide loads the animated
                                                // drawable, the view is enabled and the state is set
                                                // to "1".
                                                mainiCoachPad.atri_img_cc.setImageResource(R.drawable.atri_img_jy_cc);
                                                mainiCoachPad.atri_img_cc.setEnabled(false);
                                                SPUtil.putString(mainiCoachPad,"atri_cc_state","");
                                            }else{
                                                // Glide.with(mainiCoachPad) ties this load to the
                                                // activity's lifecycle, whereas the carousel loaders
                                                // use the application context.
                                                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_cc).into(mainiCoachPad.atri_img_cc);
                                                mainiCoachPad.atri_img_cc.setEnabled(true);
                                                SPUtil.putString(mainiCoachPad,"atri_cc_state","1");
                                            }
                                            //hc
                                            if(rgcfxm.indexOf(Conts.B13_KM3_XMDM) == -1){
                                                mainiCoachPad.atri_img_hc.setImageResource(R.drawable.atri_img_jy_hc);
                                                mainiCoachPad.atri_img_hc.setEnabled(false);
                                                SPUtil.putString(mainiCoachPad,"atri_hc_state","");
                                            }else{
                                                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_hc).into(mainiCoachPad.atri_img_hc);
                                                mainiCoachPad.atri_img_hc.setEnabled(true);
                                                SPUtil.putString(mainiCoachPad,"atri_hc_state","1");
                                            }
                                            //kbtc
                                            if(rgcfxm.indexOf(Conts.B6_KM3_XMDM) == -1){
                                                mainiCoachPad.atri_img_kbtc.setImageResource(R.drawable.atri_img_jy_kbtc);
                                                mainiCoachPad.atri_img_kbtc.setEnabled(false);
                                                SPUtil.putString(mainiCoachPad,"atri_kbtc_state","");
                                            }else{
                                                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_kbtc).into(mainiCoachPad.atri_img_kbtc);
                                                mainiCoachPad.atri_img_kbtc.setEnabled(true);
                                                SPUtil.putString(mainiCoachPad,"atri_kbtc_state","1");
                                            }
                                            //jjd
                                            if(rgcfxm.indexOf(Conts.B4_KM3_XMDM) == -1){
                                                mainiCoachPad.atri_img_jjd.setImageResource(R.drawable.atri_img_jy_jjd);
                                                mainiCoachPad.atri_img_jjd.setEnabled(false);
                                                SPUtil.putString(mainiCoachPad,"atri_jjd_state","");
                                            }else{
                                                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_jjd).into(mainiCoachPad.atri_img_jjd);
                                                mainiCoachPad.atri_img_jjd.setEnabled(true);
                                                SPUtil.putString(mainiCoachPad,"atri_jjd_state","1");
                                            }
                                            //zxxs
                                            if(rgcfxm.indexOf(Conts.B3_KM3_XMDM) == -1){
                                                mainiCoachPad.atri_img_zxxs.setImageResource(R.drawable.atri_img_jy_zxxs);
                                                mainiCoachPad.atri_img_zxxs.setEnabled(false);
                                                SPUtil.putString(mainiCoachPad,"atri_zxxs_state","");
                                            }else{
                                                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_zxxs).into(mainiCoachPad.atri_img_zxxs);
                                                mainiCoachPad.atri_img_zxxs.setEnabled(true);
                                                SPUtil.putString(mainiCoachPad,"atri_zxxs_state","1");
                                            }
                                            //bgcd
                                            if(rgcfxm.indexOf(Conts.B5_KM3_XMDM) == -1){
                                                mainiCoachPad.atri_img_bgcd.setImageResource(R.drawable.atri_img_jy_bgcd);
                                                mainiCoachPad.atri_img_bgcd.setEnabled(false);
                                                SPUtil.putString(mainiCoachPad,"atri_bgcd_state","");
                                            }else{
                                                Glide.with(mainiCoachPad).load(R.drawable.atri_gif_bgcd).into(mainiCoachPad.atri_img_bgcd);
                                                mainiCoachPad.atri_img_bgcd.setEnabled(true);
                                                SPUtil.putString(mainiCoachPad,"atri_bgcd_state","1");
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    });
                }else{
                    // 训练进行中，提示训练结束后再操作
                    baiDuTTsPlayer.speak("请训练结束后再进行操作");
                    // The toast goes through runOnUiThread, while speech is started directly.
                    mainiCoachPad.runOnUiThread(new MyToastThread(mainiCoachPad,"请训练结束后再进行操作"));
                }
            }
        }
    }

    /*
    * 语音模式按钮点击事件
    * */
    private class yymsBtnOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Uses the same no-plan and unbound checks as the plan button, but without the
            // training-status check. With plans present, it shows the voice-mode popup at
            // yyms_dialog_x, yyms_dialog_y and dims the window to 0.3.
            if(!MyUtils.isDestroy(mainiCoachPad)){
                mainiCoachPad.runOnUiThread(new Runnable() {     //必须要加
                    @Override
                    public void run() {
                        // Reset on every tap, before the plan check, so a tap with no plans still
                        // clears it.
                        VoiceQueueUtils.SMALL_VOLUME = false;

                        if (xlfsSize<=0){
                            //当前车辆没有训练方案
                            // 判断是否绑定车辆
                            JSONObject responseObject = SysCache.getBindDeviceJson();
                            // 判断当前车辆是否绑定
                            if(MyUtils.isNotBlank(responseObject)){
                                // 当前车辆没有训练方案，弹窗提示
                                myToast(mainiCoachPad,printConsole,"当前车辆没有训练方案！");
                                baiDuTTsPlayer.speak("当前车辆没有训练方案！");
                            }else{
                                myToast(mainiCoachPad,printConsole,"请先绑定车辆！");
                                baiDuTTsPlayer.speak("请先绑定车辆！");
                            }
                        }else{
                            Button yymsBtnView = mainiCoachPad.findViewById(R.id.yymsBtn);
                            yymsDig.showAtLocation(yymsBtnView, Gravity.TOP ,yyms_dialog_x ,yyms_dialog_y);
                            yymsDig.setClippingEnabled(true);
                            yymsDig.setFocusable(true);
                            WindowManager.LayoutParams lp= mainiCoachPad.getWindow().getAttributes();
                            lp.alpha = 0.3f;
                            mainiCoachPad.getWindow().setAttributes(lp);
                            // 获取当前显示按钮
                            mainBtnContext = xlview.findViewById(R.id.mainBtnContext);
                            mainBtnContext.removeAllViews();

                        }
                    }
                });
            }

        }
    }


    /**
     * Gate for the package popup. With no plans it gives the same spoken and toasted prompts as
     * the other two buttons; otherwise openYffTcTc builds and shows the popup.
     */
    private class yfftcbtnOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (!MyUtils.isDestroy(mainiCoachPad)) {
                if (xlfsSize <= 0) {
                    JSONObject re = SysCache.getBindDeviceJson();
                    if (MyUtils.isNotBlank(re)) {
                        myToast(mainiCoachPad, printConsole, "当前车辆没有训练方案！");
                        baiDuTTsPlayer.speak("当前车辆没有训练方案！");
                    } else {
                        myToast(mainiCoachPad, printConsole, "请先绑定车辆！");
                        baiDuTTsPlayer.speak("请先绑定车辆！");
                    }
                } else {
                    openYffTcTc();
                }
            }
        }
    }

    /**
     *
     * 功能描述：初始化付费套餐按钮
     *
     */
    private void initYffan(){
        // The package button, image and label are visible only when the bound device's sfsf value
        // is "4"; any other value hides all three. With no bound device, they keep their current
        // visibility.
        if(!MyUtils.isDestroy(mainiCoachPad)){
            JSONObject bindDevice = SysCache.getBindDeviceJson();
            yffbtn = (Button)mainiCoachPad.findViewById(R.id.yfftcBtn);
            yfftcImg = (ImageView)mainiCoachPad.findViewById(R.id.yfftcImg);
            yfftcText =(TextView)mainiCoachPad.findViewById(R.id.yfftcText);

            if(MyUtils.isNotBlank(bindDevice)){
                // The flag is read from the static SysCache.bindDeviceJson field, while the check
                // above used the value returned by getBindDeviceJson.
                String sfsf = SysCache.bindDeviceJson.getString("sfsf");
                RelativeLayout.LayoutParams yffbtnParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

                if("4".equals(sfsf)){
                    yffbtn.setVisibility(View.VISIBLE);
                    yfftcImg.setVisibility(View.VISIBLE);
                    yfftcText.setVisibility(View.VISIBLE);
                }else{
                    yffbtn.setVisibility(View.GONE);
                    yfftcImg.setVisibility(View.GONE);
                    yfftcText.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Resets the seven subject-two item icons to their "01" drawables. runOnUiThread lets callers
     * invoke this from any thread.
     */
    public void initKsxmImgKM2(){
        if(!MyUtils.isDestroy(mainiCoachPad)){
            mainiCoachPad.runOnUiThread(new Runnable() {     //必须要加
                @Override
                public void run() {
                    ImageView mainDcrkImg = mainiCoachPad.findViewById(R.id.mainDcrk);
                    mainDcrkImg.setImageResource(R.drawable.dcrk01);

                    ImageView mainScqbImg = mainiCoachPad.findViewById(R.id.mainScqb);
                    mainScqbImg.setImageResource(R.drawable.spqb01);

                    ImageView mainCftcImg = mainiCoachPad.findViewById(R.id.mainCftc);
                    mainCftcImg.setImageResource(R.drawable.cftc01);

                    ImageView mainQxxsImg = mainiCoachPad.findViewById(R.id.mainQxxs);
                    mainQxxsImg.setImageResource(R.drawable.qxxs01);

                    ImageView mainZjzwImg = mainiCoachPad.findViewById(R.id.mainZjzw);
                    mainZjzwImg.setImageResource(R.drawable.zjzw01);

                    ImageView mainShldImg = mainiCoachPad.findViewById(R.id.mainShld);
                    mainShldImg.setImageResource(R.drawable.shld01);

                    ImageView mainMnsdImg = mainiCoachPad.findViewById(R.id.mainMnsd);
                    mainMnsdImg.setImageResource(R.drawable.mnsd01);



                }
            });
        }
    }


    /**
     * Resets the sixteen subject-three item icons, b01 to b16, to their "01" drawables on the UI
     * thread. The same id-to-drawable naming is used for each icon.
     */
    public void initKsxmImgKM3(){
        if(!MyUtils.isDestroy(mainiCoachPad)){
            mainiCoachPad.runOnUiThread(new Runnable() {     //必须要加
                @Override
                public void run() {
                    // 科目三项目图标重置为默认状态
                    ImageView km3_b01_40100Img = mainiCoachPad.findViewById(R.id.km3_b01_40100);
                    km3_b01_40100Img.setImageResource(R.drawable.km3_b01_40100_01);

                    ImageView km3_b02_40200Img = mainiCoachPad.findViewById(R.id.km3_b02_40200);
                    km3_b02_40200Img.setImageResource(R.drawable.km3_b02_40200_01);

                    ImageView km3_b03_40300Img = mainiCoachPad.findViewById(R.id.km3_b03_40300);
                    km3_b03_40300Img.setImageResource(R.drawable.km3_b03_40300_01);

                    ImageView km3_b04_40400Img = mainiCoachPad.findViewById(R.id.km3_b04_40400);
                    km3_b04_40400Img.setImageResource(R.drawable.km3_b04_40400_01);

                    ImageView km3_b05_40500Img = mainiCoachPad.findViewById(R.id.km3_b05_40500);
                    km3_b05_40500Img.setImageResource(R.drawable.km3_b05_40500_01);

                    ImageView km3_b06_40600Img = mainiCoachPad.findViewById(R.id.km3_b06_40600);
                    km3_b06_40600Img.setImageResource(R.drawable.km3_b06_40600_01);

                    ImageView km3_b07_40700Img = mainiCoachPad.findViewById(R.id.km3_b07_40700);
                    km3_b07_40700Img.setImageResource(R.drawable.km3_b07_40700_01);

                    ImageView km3_b08_40800Img = mainiCoachPad.findViewById(R.id.km3_b08_40800);
                    km3_b08_40800Img.setImageResource(R.drawable.km3_b08_40800_01);

                    ImageView km3_b09_40900Img = mainiCoachPad.findViewById(R.id.km3_b09_40900);
                    km3_b09_40900Img.setImageResource(R.drawable.km3_b09_40900_01);

                    ImageView km3_b10_41000Img = mainiCoachPad.findViewById(R.id.km3_b10_41000);
                    km3_b10_41000Img.setImageResource(R.drawable.km3_b10_41000_01);

                    ImageView km3_b11_41100Img = mainiCoachPad.findViewById(R.id.km3_b11_41100);
                    km3_b11_41100Img.setImageResource(R.drawable.km3_b11_41100_01);

                    ImageView km3_b12_41200Img = mainiCoachPad.findViewById(R.id.km3_b12_41200);
                    km3_b12_41200Img.setImageResource(R.drawable.km3_b12_41200_01);

                    ImageView km3_b13_41300Img = mainiCoachPad.findViewById(R.id.km3_b13_41300);
                    km3_b13_41300Img.setImageResource(R.drawable.km3_b13_41300_01);

                    ImageView km3_b14_41400Img = mainiCoachPad.findViewById(R.id.km3_b14_41400);
                    km3_b14_41400Img.setImageResource(R.drawable.km3_b14_41400_01);

                    ImageView km3_b15_41500Img = mainiCoachPad.findViewById(R.id.km3_b15_41500);
                    km3_b15_41500Img.setImageResource(R.drawable.km3_b15_41500_01);

                    ImageView km3_b16_41600Img = mainiCoachPad.findViewById(R.id.km3_b16_41600);
                    km3_b16_41600Img.setImageResource(R.drawable.km3_b16_41600_01);
                }
            });
        }
    }


    /**
     * Loader for the bundled carousel. The path goes to Glide unchanged, so Integer resource ids
     * work. Loads use the application context, so they are not bound to the activity's lifecycle;
     * the isDestroy check skips them once the activity is gone.
     */
    private  class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                Glide.with(context.getApplicationContext()).load(path).into(imageView);
            }
        }
    }

    /**
     *
     * 功能描述：主界面选项卡切换（kfnr）
     *
     */
    private class onclickMainKfnr implements View.OnClickListener {
        /**
         * Selects the kfnr tab. Its button gets the chosen background, its text turns black, and
         * its table, title and scroll views become visible. The xlgc counterparts get the unchosen
         * background, grey text (153, 153, 153) and GONE.
         */
        @Override
        public void onClick(View v) {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                mainiCoachPad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout xlgcTableLayout = mainiCoachPad.findViewById(R.id.xlgc_table_layout);
                        RelativeLayout kfnrTableLayout = mainiCoachPad.findViewById(R.id.kfnr_table_layout);

                        LinearLayout kfnrBtnLayout = mainiCoachPad.findViewById(R.id.kfnrBtn);
                        LinearLayout xlgcBtnLayout = mainiCoachPad.findViewById(R.id.xlgcBtn);

                        TableLayout kfnrTitleLayout = mainiCoachPad.findViewById(R.id.kfnrTitle);
                        TableLayout xlgcTitleLayout = mainiCoachPad.findViewById(R.id.xlgcTitle);

                        ScrollView mainKfnrView = mainiCoachPad.findViewById(R.id.mainKfnr);
                        ScrollView mainXlgcView = mainiCoachPad.findViewById(R.id.mainxlgc);


                        TextView kfnrText = mainiCoachPad.findViewById(R.id.kfnrText);
                        TextView xlgcText = mainiCoachPad.findViewById(R.id.xlgcText);

                        kfnrBtnLayout.setBackgroundResource(R.drawable.button_chooes_state);
                        xlgcBtnLayout.setBackgroundResource(R.drawable.button_notchooes_state);

                        kfnrText.setTextColor(Color.rgb(0, 0, 0));
                        xlgcText.setTextColor(Color.rgb(153, 153, 153));

                        kfnrTableLayout.setVisibility(View.VISIBLE);
                        xlgcTableLayout.setVisibility(View.GONE);

                        kfnrTitleLayout.setVisibility(View.VISIBLE);
                        xlgcTitleLayout.setVisibility(View.GONE);

                        mainKfnrView.setVisibility(View.VISIBLE);
                        mainXlgcView.setVisibility(View.GONE);
                    }
                });
            }

        }
    }

    /**
     *
     * 功能描述：主界面选项卡切换（xlgc）
     *
     */
    private class onclickMainXlgc implements View.OnClickListener {
        /**
         * Mirror of onclickMainKfnr: xlgc becomes the chosen tab with black text and visible
         * views, while kfnr is greyed and hidden.
         */
        @Override
        public void onClick(View v) {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                mainiCoachPad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout xlgcTableLayout = mainiCoachPad.findViewById(R.id.xlgc_table_layout);
                        RelativeLayout kfnrTableLayout = mainiCoachPad.findViewById(R.id.kfnr_table_layout);

                        LinearLayout kfnrBtnLayout = mainiCoachPad.findViewById(R.id.kfnrBtn);
                        LinearLayout xlgcBtnLayout = mainiCoachPad.findViewById(R.id.xlgcBtn);

                        TableLayout kfnrTitleLayout = mainiCoachPad.findViewById(R.id.kfnrTitle);
                        TableLayout xlgcTitleLayout = mainiCoachPad.findViewById(R.id.xlgcTitle);

                        ScrollView mainKfnrView = mainiCoachPad.findViewById(R.id.mainKfnr);
                        ScrollView mainXlgcView = mainiCoachPad.findViewById(R.id.mainxlgc);

                        TextView kfnrText = mainiCoachPad.findViewById(R.id.kfnrText);
                        TextView xlgcText = mainiCoachPad.findViewById(R.id.xlgcText);


                        kfnrBtnLayout.setBackgroundResource(R.drawable.button_notchooes_state);
                        xlgcBtnLayout.setBackgroundResource(R.drawable.button_chooes_state);

                        kfnrText.setTextColor(Color.rgb(153, 153, 153));
                        xlgcText.setTextColor(Color.rgb(0, 0, 0));

                        kfnrTableLayout.setVisibility(View.GONE);
                        xlgcTableLayout.setVisibility(View.VISIBLE);

                        kfnrTitleLayout.setVisibility(View.GONE);
                        xlgcTitleLayout.setVisibility(View.VISIBLE);

                        mainKfnrView.setVisibility(View.GONE);
                        mainXlgcView.setVisibility(View.VISIBLE);
                    }
                });
            }

        }
    }

    /**
     *
     * 功能描述：主界面选项卡切换（clxh）
     *
     */
    private class onclickMainClxh implements View.OnClickListener {
        /**
         * Selects the clxh tab: clxhView is shown with the chosen background and black text, and
         * zdxxView is hidden with grey text.
         */
        @Override
        public void onClick(View v) {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                mainiCoachPad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout clxhBtnLayout = mainiCoachPad.findViewById(R.id.clxhBtn);
                        LinearLayout zdxxBtnLayout = mainiCoachPad.findViewById(R.id.zdxxBtn);

                        RelativeLayout clxhView = mainiCoachPad.findViewById(R.id.clxhView);
                        TextView zdxxView = mainiCoachPad.findViewById(R.id.zdxxView);


                        TextView clxhText = mainiCoachPad.findViewById(R.id.clxhText);
                        TextView zdxxText = mainiCoachPad.findViewById(R.id.zdxxText);

                        zdxxBtnLayout.setBackgroundResource(R.drawable.button_notchooes_state);
                        clxhBtnLayout.setBackgroundResource(R.drawable.button_chooes_state);

                        clxhText.setTextColor(Color.rgb(0, 0, 0));
                        zdxxText.setTextColor(Color.rgb(153, 153, 153));

                        clxhView.setVisibility(View.VISIBLE);
                        zdxxView.setVisibility(View.GONE);
                    }
                });
            }

        }
    }

    /**
     *
     * 功能描述：主界面选项卡切换（zdxx）
     *
     */
    private class onclickMainZdxx implements View.OnClickListener {
        /**
         * Mirror of onclickMainClxh: zdxxView is shown and clxhView is hidden.
         */
        @Override
        public void onClick(View view) {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                mainiCoachPad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout clxhBtnLayout = mainiCoachPad.findViewById(R.id.clxhBtn);
                        LinearLayout zdxxBtnLayout = mainiCoachPad.findViewById(R.id.zdxxBtn);

                        RelativeLayout clxhView = mainiCoachPad.findViewById(R.id.clxhView);
                        TextView zdxxView = mainiCoachPad.findViewById(R.id.zdxxView);


                        TextView clxhText = mainiCoachPad.findViewById(R.id.clxhText);
                        TextView zdxxText = mainiCoachPad.findViewById(R.id.zdxxText);

                        zdxxBtnLayout.setBackgroundResource(R.drawable.button_chooes_state);
                        clxhBtnLayout.setBackgroundResource(R.drawable.button_notchooes_state);

                        clxhText.setTextColor(Color.rgb(153, 153, 153));
                        zdxxText.setTextColor(Color.rgb(0, 0, 0));

                        clxhView.setVisibility(View.GONE);
                        zdxxView.setVisibility(View.VISIBLE);
                    }
                });
            }

        }
    }

    /**
     * Selects mode YYBF_QBMS. It resets all four images, highlights this one, saves the mode under
     * "teachingVoiceStatus", logs and speaks a confirmation. The ppms, cjjx and gjjx listeners
     * below follow the same steps for their own modes.
     */
    private class gjjxpptpOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                ImageView gjjxpptpImg = (ImageView)yymsview.findViewById(R.id.gjjxpptp);
                ImageView ppmstpImg = (ImageView)yymsview.findViewById(R.id.ppmstp);
                ImageView cjjxtpImg = (ImageView)yymsview.findViewById(R.id.cjjxtp);
                ImageView gjjxtpImg = (ImageView)yymsview.findViewById(R.id.gjjxtp);

                resetYymsState(gjjxpptpImg,cjjxtpImg,ppmstpImg,gjjxtpImg);

                ViewGroup.LayoutParams params = gjjxpptpImg.getLayoutParams();
                params.height = yyms_img_height;
                params.width = yyms_img_width;
                gjjxpptpImg.setLayoutParams(params);
                gjjxpptpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxpptpImg.setBackgroundResource(R.drawable.gjjxpp_choose);

                // setBdclInfo reads this preference to decide which image to highlight the next
                // time the popups are built.
                SPUtil.putString(mainiCoachPad,"teachingVoiceStatus",Conts.YYBF_QBMS);

                MyUtils.print("全部语音");

                mainiCoachPad.baiDuTTsPlayer.speak("已选择评判+难点模式");
            }
        }

        /**
         * Puts all four voice images back to their "_not_choose" background at the standard image
         * size. The parameter order is gjjxpptp, cjjxtp, ppmstp, gjjxtp, which differs from the
         * lookup order, so callers must pass the images in that order.
         */
        private void resetYymsState(ImageView gjjxpptpImg,ImageView cjjxtpImg,ImageView ppmstpImg,ImageView gjjxtpImg){
            if(!MyUtils.isDestroy(mainiCoachPad)){
                ViewGroup.LayoutParams gjjxpptpImgParams = gjjxpptpImg.getLayoutParams();
                gjjxpptpImgParams.height = yyms_img_height;
                gjjxpptpImgParams.width = yyms_img_width;
                gjjxpptpImg.setLayoutParams(gjjxpptpImgParams);
                gjjxpptpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxpptpImg.setBackgroundResource(R.drawable.gjjxpp_not_choose);

                ViewGroup.LayoutParams cjjxtpImgParams = cjjxtpImg.getLayoutParams();
                cjjxtpImgParams.height = yyms_img_height;
                cjjxtpImgParams.width = yyms_img_width;
                cjjxtpImg.setLayoutParams(cjjxtpImgParams);
                cjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                cjjxtpImg.setBackgroundResource(R.drawable.cjjx_not_choose);

                ViewGroup.LayoutParams ppmstpImgParams = ppmstpImg.getLayoutParams();
                ppmstpImgParams.height = yyms_img_height;
                ppmstpImgParams.width = yyms_img_width;
                ppmstpImg.setLayoutParams(ppmstpImgParams);
                ppmstpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                ppmstpImg.setBackgroundResource(R.drawable.ppms_not_choose);

                ViewGroup.LayoutParams gjjxtpImgParams = gjjxtpImg.getLayoutParams();
                gjjxtpImgParams.height = yyms_img_height;
                gjjxtpImgParams.width = yyms_img_width;
                gjjxtpImg.setLayoutParams(gjjxtpImgParams);
                gjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxtpImg.setBackgroundResource(R.drawable.gjjx_not_choose);
            }
        }
    }

    /**
     * Selects YYBF_PPMS, the same mode setBdclInfo stores as the default when no mode is saved.
     */
    private class ppmstpOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            if(!MyUtils.isDestroy(mainiCoachPad)){
                ImageView gjjxpptpImg = (ImageView)yymsview.findViewById(R.id.gjjxpptp);
                ImageView ppmstpImg = (ImageView)yymsview.findViewById(R.id.ppmstp);
                ImageView cjjxtpImg = (ImageView)yymsview.findViewById(R.id.cjjxtp);
                ImageView gjjxtpImg = (ImageView)yymsview.findViewById(R.id.gjjxtp);

                resetYymsState(gjjxpptpImg,cjjxtpImg,ppmstpImg,gjjxtpImg);

                ViewGroup.LayoutParams params = ppmstpImg.getLayoutParams();
                params.height = yyms_img_height;
                params.width = yyms_img_width;
                ppmstpImg.setLayoutParams(params);
                ppmstpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                ppmstpImg.setBackgroundResource(R.drawable.ppms_choose);

                SPUtil.putString(mainiCoachPad,"teachingVoiceStatus",Conts.YYBF_PPMS);

                MyUtils.print("评判语音");
                mainiCoachPad.baiDuTTsPlayer.speak("已选择评判模式");
            }
        }

        /**
         * This is the same reset as in the other voice-mode listeners. Each class has its own
         * copy, so a change to the unselected look must be made in all four.
         */
        private void resetYymsState(ImageView gjjxpptpImg,ImageView cjjxtpImg,ImageView ppmstpImg,ImageView gjjxtpImg){
            if(!MyUtils.isDestroy(mainiCoachPad)){
                ViewGroup.LayoutParams gjjxpptpImgParams = gjjxpptpImg.getLayoutParams();
                gjjxpptpImgParams.height = yyms_img_height;
                gjjxpptpImgParams.width = yyms_img_width;
                gjjxpptpImg.setLayoutParams(gjjxpptpImgParams);
                gjjxpptpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxpptpImg.setBackgroundResource(R.drawable.gjjxpp_not_choose);

                ViewGroup.LayoutParams cjjxtpImgParams = cjjxtpImg.getLayoutParams();
                cjjxtpImgParams.height = yyms_img_height;
                cjjxtpImgParams.width = yyms_img_width;
                cjjxtpImg.setLayoutParams(cjjxtpImgParams);
                cjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                cjjxtpImg.setBackgroundResource(R.drawable.cjjx_not_choose);

                ViewGroup.LayoutParams ppmstpImgParams = ppmstpImg.getLayoutParams();
                ppmstpImgParams.height = yyms_img_height;
                ppmstpImgParams.width = yyms_img_width;
                ppmstpImg.setLayoutParams(ppmstpImgParams);
                ppmstpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                ppmstpImg.setBackgroundResource(R.drawable.ppms_not_choose);

                ViewGroup.LayoutParams gjjxtpImgParams = gjjxtpImg.getLayoutParams();
                gjjxtpImgParams.height = yyms_img_height;
                gjjxtpImgParams.width = yyms_img_width;
                gjjxtpImg.setLayoutParams(gjjxtpImgParams);
                gjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxtpImg.setBackgroundResource(R.drawable.gjjx_not_choose);
            }
        }
    }

    /**
     * Selects YYBF_CJJX and speaks the video-teaching confirmation after the shared reset.
     */
    private class cjjxtpOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                ImageView gjjxpptpImg = (ImageView)yymsview.findViewById(R.id.gjjxpptp);
                ImageView ppmstpImg = (ImageView)yymsview.findViewById(R.id.ppmstp);
                ImageView cjjxtpImg = (ImageView)yymsview.findViewById(R.id.cjjxtp);
                ImageView gjjxtpImg = (ImageView)yymsview.findViewById(R.id.gjjxtp);

                resetYymsState(gjjxpptpImg,cjjxtpImg,ppmstpImg,gjjxtpImg);

                ViewGroup.LayoutParams params = cjjxtpImg.getLayoutParams();
                params.height = yyms_img_height;
                params.width = yyms_img_width;
                cjjxtpImg.setLayoutParams(params);
                cjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                cjjxtpImg.setBackgroundResource(R.drawable.cjjx_choose);
                SPUtil.putString(mainiCoachPad,"teachingVoiceStatus",Conts.YYBF_CJJX);

                MyUtils.print("教学语音");

                mainiCoachPad.baiDuTTsPlayer.speak("已选择视频教学模式");
            }

        }

        /**
         * Another copy of the four-image reset, with the same parameter order as in
         * gjjxpptpOnclickListener.
         */
        private void resetYymsState(ImageView gjjxpptpImg,ImageView cjjxtpImg,ImageView ppmstpImg,ImageView gjjxtpImg){
            if(!MyUtils.isDestroy(mainiCoachPad)){
                ViewGroup.LayoutParams gjjxpptpImgParams = gjjxpptpImg.getLayoutParams();
                gjjxpptpImgParams.height = yyms_img_height;
                gjjxpptpImgParams.width = yyms_img_width;
                gjjxpptpImg.setLayoutParams(gjjxpptpImgParams);
                gjjxpptpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxpptpImg.setBackgroundResource(R.drawable.gjjxpp_not_choose);

                ViewGroup.LayoutParams cjjxtpImgParams = cjjxtpImg.getLayoutParams();
                cjjxtpImgParams.height = yyms_img_height;
                cjjxtpImgParams.width = yyms_img_width;
                cjjxtpImg.setLayoutParams(cjjxtpImgParams);
                cjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                cjjxtpImg.setBackgroundResource(R.drawable.cjjx_not_choose);

                ViewGroup.LayoutParams ppmstpImgParams = ppmstpImg.getLayoutParams();
                ppmstpImgParams.height = yyms_img_height;
                ppmstpImgParams.width = yyms_img_width;
                ppmstpImg.setLayoutParams(ppmstpImgParams);
                ppmstpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                ppmstpImg.setBackgroundResource(R.drawable.ppms_not_choose);

                ViewGroup.LayoutParams gjjxtpImgParams = gjjxtpImg.getLayoutParams();
                gjjxtpImgParams.height = yyms_img_height;
                gjjxtpImgParams.width = yyms_img_width;
                gjjxtpImg.setLayoutParams(gjjxtpImgParams);
                gjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxtpImg.setBackgroundResource(R.drawable.gjjx_not_choose);
            }
        }
    }

    /**
     * Selects YYBF_GJJX and speaks the difficult-point teaching confirmation after the shared
     * reset.
     */
    private class gjjxtpOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(!MyUtils.isDestroy(mainiCoachPad)){
                ImageView gjjxpptpImg = (ImageView)yymsview.findViewById(R.id.gjjxpptp);
                ImageView ppmstpImg = (ImageView)yymsview.findViewById(R.id.ppmstp);
                ImageView cjjxtpImg = (ImageView)yymsview.findViewById(R.id.cjjxtp);
                ImageView gjjxtpImg = (ImageView)yymsview.findViewById(R.id.gjjxtp);

                resetYymsState(gjjxpptpImg,cjjxtpImg,ppmstpImg,gjjxtpImg);

                ViewGroup.LayoutParams params = gjjxtpImg.getLayoutParams();
                params.height = yyms_img_height;
                params.width = yyms_img_width;
                gjjxtpImg.setLayoutParams(params);
                gjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxtpImg.setBackgroundResource(R.drawable.gjjx_choose);
                SPUtil.putString(mainiCoachPad,"teachingVoiceStatus",Conts.YYBF_GJJX);

                MyUtils.print("评判语音");

                mainiCoachPad.baiDuTTsPlayer.speak("已选择难点教学模式");
            }
        }

        /**
         * The fourth copy of the reset; keep it in step with the other three.
         */
        private void resetYymsState(ImageView gjjxpptpImg,ImageView cjjxtpImg,ImageView ppmstpImg,ImageView gjjxtpImg){
            if(!MyUtils.isDestroy(mainiCoachPad)){
                ViewGroup.LayoutParams gjjxpptpImgParams = gjjxpptpImg.getLayoutParams();
                gjjxpptpImgParams.height = yyms_img_height;
                gjjxpptpImgParams.width = yyms_img_width;
                gjjxpptpImg.setLayoutParams(gjjxpptpImgParams);
                gjjxpptpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxpptpImg.setBackgroundResource(R.drawable.gjjxpp_not_choose);

                ViewGroup.LayoutParams cjjxtpImgParams = cjjxtpImg.getLayoutParams();
                cjjxtpImgParams.height = yyms_img_height;
                cjjxtpImgParams.width = yyms_img_width;
                cjjxtpImg.setLayoutParams(cjjxtpImgParams);
                cjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                cjjxtpImg.setBackgroundResource(R.drawable.cjjx_not_choose);

                ViewGroup.LayoutParams ppmstpImgParams = ppmstpImg.getLayoutParams();
                ppmstpImgParams.height = yyms_img_height;
                ppmstpImgParams.width = yyms_img_width;
                ppmstpImg.setLayoutParams(ppmstpImgParams);
                ppmstpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                ppmstpImg.setBackgroundResource(R.drawable.ppms_not_choose);

                ViewGroup.LayoutParams gjjxtpImgParams = gjjxtpImg.getLayoutParams();
                gjjxtpImgParams.height = yyms_img_height;
                gjjxtpImgParams.width = yyms_img_width;
                gjjxtpImg.setLayoutParams(gjjxtpImgParams);
                gjjxtpImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gjjxtpImg.setBackgroundResource(R.drawable.gjjx_not_choose);
            }
        }
    }


    /**
     * Loader for server carousel images. It casts each path to String, so a banner using it may
     * only be given string paths.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if(!MyUtils.isDestroy(mainiCoachPad)){

                Glide.with(context.getApplicationContext()).load((String) path).into(imageView);

            }
        }
    }

    /**
     * Applies one named signal value. Unlike carInfo, it updates views directly with no thread
     * hop, so callers must be on the UI thread. A null signalVal or currentSignal throws into the
     * catch.
     */
    public void setSignalState(String signalVal,String currentSignal) {
        try{
            if(!MyUtils.isDestroy(mainiCoachPad)){
                // Coordinates are shown and stored raw, blank included, with no "--" substitution.
                if(currentSignal.equals("zbx")){
                    zbxText.setText(signalVal);
                    dqzbX = signalVal;
                }
                if(currentSignal.equals("zby")){
                    zbyText.setText(signalVal);
                    dqzbY = signalVal;
                }
                if(currentSignal.equals("wxs")) wxsText.setText(signalVal);
                // A blank speed shows "--" and leaves the two-decimal view unchanged. A
                // non-numeric speed sets the km/h text, then parseDouble throws into the catch, so
                // the rest of the method, including the icon update, is skipped for that call.
                if(currentSignal.equals("sd")){
                    if(MyUtils.isBlank(signalVal)){
                        sdText.setText("--");
                    }else{
                        sdText.setText(signalVal + " km/h");

                        //车速2位小数
                        ewsdText.setText(String.format("%.2f",Double.parseDouble(signalVal)));

                    }
                }
                // Satellite data is written only when non-blank; a blank keeps the previous text.
                if("wxsj".equals(currentSignal)){
                    if(MyUtils.isNotBlank(signalVal)){
                        wxsjText.setText(signalVal);
                    }
                }

                // Gear "-1" shows "--档"; any other value, blank included, is followed by 档.
                if(currentSignal.equals("dw")){
                    if(signalVal.equals("-1")){
                        dwText.setText("--档");
                    }else{
                        dwText.setText(signalVal + "档");
                    }
                }

                // dqRTk takes the raw value even when blank. Codes other than 1, 4 and 5 are shown
                // as received.
                if(currentSignal.equals("rtk")) {
                    dqRTk = signalVal;
                    if ("1".equals(signalVal)) {
                        rtkText.setText("1-单点定位");
                    } else {
                        if ("4".equals(signalVal)) {
                            rtkText.setText("4-固定解");
                        } else if ("5".equals(signalVal)) {
                            rtkText.setText("5-浮点解");
                        } else {
                            rtkText.setText(signalVal);
                        }
                    }
                }
                if(currentSignal.equals("hxj")) hxjText.setText(signalVal);

                // Seatbelt and xh values go into the static fields before the icon update below.
                if (MyUtils.isNotBlank("aqd")){
                    if(currentSignal.equals("aqd")){//安全带
                        CLXH_AQD=signalVal;
                    }
                }

                if (MyUtils.isNotBlank("xh")){
                    if(currentSignal.equals("xh")){
                        CLXH_XH=signalVal;
                    }
                }
                // Icon state: "-1" selects the 01 drawable, "0" the 02 and "1" the 03; any other
                // value leaves the icon unchanged. The key "zdqy" drives qyImg and "sgd" drives
                // ssdImg; every other key matches its image's name.
                if(signalVal.equals("-1")){
                    if(currentSignal == "aqd") aqdImg.setBackgroundResource(R.drawable.aqd01);
                    if(currentSignal == "ss") ssImg.setBackgroundResource(R.drawable.ss01);
                    if(currentSignal == "wd") wdImg.setBackgroundResource(R.drawable.wd01);
                    if(currentSignal == "cm") cmImg.setBackgroundResource(R.drawable.cm01);
                    if(currentSignal == "fzd") fzdImg.setBackgroundResource(R.drawable.fzd01);
                    if(currentSignal == "skd") skdImg.setBackgroundResource(R.drawable.skd01);
                    if(currentSignal == "ysq") ysqImg.setBackgroundResource(R.drawable.ysq01);
                    if(currentSignal == "zdtb") zdtbImg.setBackgroundResource(R.drawable.zdtb01);
                    if(currentSignal == "jgd") jgdImg.setBackgroundResource(R.drawable.jgd01);
                    if(currentSignal == "lb") lbImg.setBackgroundResource(R.drawable.lb01);
                    if(currentSignal == "zy") zyImg.setBackgroundResource(R.drawable.zy01);
                    if(currentSignal == "zdqy") qyImg.setBackgroundResource(R.drawable.qy01);
                    if(currentSignal == "zzxd") zzxdImg.setBackgroundResource(R.drawable.zzxd01);
                    if(currentSignal == "xh") xhImg.setBackgroundResource(R.drawable.xh01);
                    if(currentSignal == "ygd") ygdImg.setBackgroundResource(R.drawable.ygd01);
                    if(currentSignal == "dh") dhImg.setBackgroundResource(R.drawable.dh01);
                    if(currentSignal == "zhsj") zhsjImg.setBackgroundResource(R.drawable.zhsj01);
                    if(currentSignal == "yzxd") yzxdImg.setBackgroundResource(R.drawable.yzxd01);
                    if(currentSignal == "sgd") ssdImg.setBackgroundResource(R.drawable.ssd01);
                    if(currentSignal == "lhq") lhqImg.setBackgroundResource(R.drawable.lhq01);
                    if(currentSignal == "zdryjc") zdryjcImg.setBackgroundResource(R.drawable.zdryjc01);
                    if(currentSignal == "nhsj") nhsjImg.setBackgroundResource(R.drawable.nhsj01);
                    if(currentSignal == "cwld") cwldImg.setBackgroundResource(R.drawable.cwld01);
                    if(currentSignal == "ctld") ctldImg.setBackgroundResource(R.drawable.ctld01);
                }else if(signalVal.equals("0")){
                    if(currentSignal == "aqd") aqdImg.setBackgroundResource(R.drawable.aqd02);
                    if(currentSignal == "ss") ssImg.setBackgroundResource(R.drawable.ss02);
                    if(currentSignal == "wd") wdImg.setBackgroundResource(R.drawable.wd02);
                    if(currentSignal == "cm") cmImg.setBackgroundResource(R.drawable.cm02);
                    if(currentSignal == "fzd") fzdImg.setBackgroundResource(R.drawable.fzd02);
                    if(currentSignal == "skd") skdImg.setBackgroundResource(R.drawable.skd02);
                    if(currentSignal == "ysq") ysqImg.setBackgroundResource(R.drawable.ysq02);
                    if(currentSignal == "zdtb") zdtbImg.setBackgroundResource(R.drawable.zdtb02);
                    if(currentSignal == "jgd") jgdImg.setBackgroundResource(R.drawable.jgd02);
                    if(currentSignal == "lb") lbImg.setBackgroundResource(R.drawable.lb02);
                    if(currentSignal == "zy") zyImg.setBackgroundResource(R.drawable.zy02);
                    if(currentSignal == "zdqy") qyImg.setBackgroundResource(R.drawable.qy02);
                    if(currentSignal == "zzxd") zzxdImg.setBackgroundResource(R.drawable.zzxd02);
                    if(currentSignal == "xh") xhImg.setBackgroundResource(R.drawable.xh02);
                    if(currentSignal == "ygd") ygdImg.setBackgroundResource(R.drawable.ygd02);
                    if(currentSignal == "dh") dhImg.setBackgroundResource(R.drawable.dh02);
                    if(currentSignal == "zhsj") zhsjImg.setBackgroundResource(R.drawable.zhsj02);
                    if(currentSignal == "yzxd") yzxdImg.setBackgroundResource(R.drawable.yzxd02);
                    if(currentSignal == "sgd") ssdImg.setBackgroundResource(R.drawable.ssd02);
                    if(currentSignal == "lhq") lhqImg.setBackgroundResource(R.drawable.lhq02);
                    if(currentSignal == "zdryjc") zdryjcImg.setBackgroundResource(R.drawable.zdryjc02);
                    if(currentSignal == "nhsj") nhsjImg.setBackgroundResource(R.drawable.nhsj02);
                    if(currentSignal == "cwld") cwldImg.setBackgroundResource(R.drawable.cwld02);
                    if(currentSignal == "ctld") ctldImg.setBackgroundResource(R.drawable.ctld02);
                }else if(signalVal.equals("1")){
                    if(currentSignal == "aqd") aqdImg.setBackgroundResource(R.drawable.aqd03);
                    if(currentSignal == "ss") ssImg.setBackgroundResource(R.drawable.ss03);
                    if(currentSignal == "wd") wdImg.setBackgroundResource(R.drawable.wd03);
                    if(currentSignal == "cm") cmImg.setBackgroundResource(R.drawable.cm03);
                    if(currentSignal == "fzd") fzdImg.setBackgroundResource(R.drawable.fzd03);
                    if(currentSignal == "skd") skdImg.setBackgroundResource(R.drawable.skd03);
                    if(currentSignal == "ysq") ysqImg.setBackgroundResource(R.drawable.ysq03);
                    if(currentSignal == "zdtb") zdtbImg.setBackgroundResource(R.drawable.zdtb03);
                    if(currentSignal == "jgd") jgdImg.setBackgroundResource(R.drawable.jgd03);
                    if(currentSignal == "lb") lbImg.setBackgroundResource(R.drawable.lb03);
                    if(currentSignal == "zy") zyImg.setBackgroundResource(R.drawable.zy03);
                    if(currentSignal == "zdqy") qyImg.setBackgroundResource(R.drawable.qy03);
                    if(currentSignal == "zzxd") zzxdImg.setBackgroundResource(R.drawable.zzxd03);
                    if(currentSignal == "xh") xhImg.setBackgroundResource(R.drawable.xh03);
                    if(currentSignal == "ygd") ygdImg.setBackgroundResource(R.drawable.ygd03);
                    if(currentSignal == "dh") dhImg.setBackgroundResource(R.drawable.dh03);
                    if(currentSignal == "zhsj") zhsjImg.setBackgroundResource(R.drawable.zhsj03);
                    if(currentSignal == "yzxd") yzxdImg.setBackgroundResource(R.drawable.yzxd03);
                    if(currentSignal == "sgd") ssdImg.setBackgroundResource(R.drawable.ssd03);
                    if(currentSignal == "lhq") lhqImg.setBackgroundResource(R.drawable.lhq03);
                    if(currentSignal == "zdryjc") zdryjcImg.setBackgroundResource(R.drawable.zdryjc03);
                    if(currentSignal == "nhsj") nhsjImg.setBackgroundResource(R.drawable.nhsj03);
                    if(currentSignal == "cwld") cwldImg.setBackgroundResource(R.drawable.cwld03);
                    if(currentSignal == "ctld") ctldImg.setBackgroundResource(R.drawable.ctld03);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
