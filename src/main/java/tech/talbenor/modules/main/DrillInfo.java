/*
 * Drives the in-exam part of the main tablet screen: it appends rows to a scrolling process log
 * and a scrolling deduction table, recolours the project icons of the current subject, and
 * refreshes the score, mileage, direction and elapsed-time labels. The constructor reads the
 * screen metrics once to derive font size, row height and column widths, and caches the icon views
 * from the host activity's main_layout, so that layout must already hold those ids.
 * getDrillProcessInfo and setDrillProcessInfo write to the same process table, and both hand icon
 * changes to the UpdateKm2Color or UpdateKm3Color runnables, choosing between them by whether the
 * subject label reads 科目二. getDrillDeductInfo fills the deduction table, stores the latest score
 * in the static CURR_SCORE and may play a warning sound, while setMainInfo uses format to turn a
 * millisecond difference into HH:mm:ss.
 */
package tech.talbenor.modules.main;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.modules.customview.CustomeDilaogKfnr;
import tech.talbenor.modules.xlkz.domain.DrillProcVO;
import tech.talbenor.modules.xlkz.domain.VehHearbeatVO;

/**
 *
 * 考试进行中使用的类
 *
 */
public class DrillInfo {

    public static int dqcj; // 当前成绩
    public static String CURR_SCORE = "0"; // 当前成绩
    private MainiCoachPad mainiCoachPad;
    private TextView mainksxm; // 考试项目
    private TextView mainkskm; // 考试科目
    // 科目二项目图标
    private ImageView mainDcrk;
    private ImageView mainCftc;
    private ImageView mainQxxs;
    private ImageView mainZjzw;
    private ImageView mainScqb;
    private ImageView mainShld;
    private ImageView mainMnsd;
    // 科目三项目图标
    private ImageView km3_b01_40100;
    private ImageView km3_b02_40200;
    private ImageView km3_b03_40300;
    private ImageView km3_b04_40400;
    private ImageView km3_b05_40500;
    private ImageView km3_b06_40600;
    private ImageView km3_b07_40700;
    private ImageView km3_b08_40800;
    private ImageView km3_b09_40900;
    private ImageView km3_b10_41000;
    private ImageView km3_b11_41100;
    private ImageView km3_b12_41200;
    private ImageView km3_b13_41300;
    private ImageView km3_b14_41400;
    private ImageView km3_b15_41500;
    private ImageView km3_b16_41600;
    /**
     * Read from the display metrics in the constructor and used there to size the table text, rows
     * and columns.
     */
    private int densityDpi;
    private int screenWidth;
    /**
     * Project codes walked by setDrillProcessInfo to reset every subject-two icon; each entry has
     * a matching case in UpdateKm2Color, so a new icon needs an entry here and a case there.
     */
    String[] km2Infos = {"20100", "20400", "20600", "20700", "20300", "23200", "23100"};
    /**
     * The sixteen subject-three codes, in the same order as the km3_b01 to km3_b16 icon fields;
     * setDrillProcessInfo loops over them to reset every icon, and each has its own case in
     * UpdateKm3Color.
     */
    String[] km3Infos = {Conts.B1_KM3_XMDM, Conts.B2_KM3_XMDM, Conts.B3_KM3_XMDM, Conts.B4_KM3_XMDM,
            Conts.B5_KM3_XMDM, Conts.B6_KM3_XMDM, Conts.B7_KM3_XMDM, Conts.B8_KM3_XMDM, Conts.B9_KM3_XMDM,
            Conts.B10_KM3_XMDM, Conts.B11_KM3_XMDM, Conts.B12_KM3_XMDM, Conts.B13_KM3_XMDM,
            Conts.B14_KM3_XMDM, Conts.B15_KM3_XMDM, Conts.B16_KM3_XMDM
    };
    int kfnr_xlgc_textSize; // 训练过程和考核内容字体大小
    int kfnr_xlgc_height; // 行高
    /**
     * Minimum widths of the three process-table columns (time, plate, text), fixed once in the
     * constructor from screenWidth.
     */
    int xlgc_width1;
    int xlgc_width2;
    int xlgc_width3;
    /**
     * Minimum widths of the four deduction-table columns: time, code, content and points.
     */
    int kfnr_width1;
    int kfnr_width2;
    int kfnr_width3;
    int kfnr_width4;
    /**
     * Holds the player of the most recent warning sound; see playVoice.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The context is cast to MainiCoachPad, so any other Context type throws ClassCastException
     * here. The icon lookups read mainiCoachPad.main_layout, so an id missing from it leaves that
     * field null, and a later setBackgroundResource on it fails inside the caller's catch.
     */
    public DrillInfo(Context context) {
        // 实例化首页
        mainiCoachPad = (MainiCoachPad) context;

        // 初始化屏幕信息
        densityDpi = mainiCoachPad.getResources().getDisplayMetrics().densityDpi;
        screenWidth = mainiCoachPad.getResources().getDisplayMetrics().widthPixels;

        // 初始化表格信息
        kfnr_xlgc_textSize = (int) ((screenWidth / 106.66666666666667) / (densityDpi / 160.00));
        // Row height is a flat share of the width: 1920/64 = 30 pixels.
        kfnr_xlgc_height = (int) (screenWidth / 64.0);

        // Each divisor yields a fixed share of the width; on a 1920-pixel screen the four
        // deduction columns come to 93, 135, 390 and 114 pixels, and the int cast drops any
        // fraction.
        kfnr_width1 = (int) (screenWidth / 20.64516129032258);
        kfnr_width2 = (int) (screenWidth / 14.222222222222221);
        kfnr_width3 = (int) (screenWidth / 4.923076923076923);
        kfnr_width4 = (int) (screenWidth / 16.842105263157894);

        // The process table reuses the first two deduction widths and gives its text column
        // 1920/3.81 = 504 pixels on a 1920-pixel screen.
        xlgc_width1 = (int) (screenWidth / 20.64516129032258);
        xlgc_width2 = (int) (screenWidth / 14.222222222222221);
        xlgc_width3 = (int) (screenWidth / 3.8095238095238093);
        // 获取科目二控件
        mainDcrk = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.mainDcrk);
        mainCftc = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.mainCftc);
        mainQxxs = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.mainQxxs);
        mainZjzw = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.mainZjzw);
        mainScqb = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.mainScqb);
        mainShld = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.mainShld);
        mainMnsd = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.mainMnsd);

        // 获取科目三控件
        km3_b01_40100 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b01_40100);
        km3_b02_40200 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b02_40200);
        km3_b03_40300 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b03_40300);
        km3_b04_40400 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b04_40400);
        km3_b05_40500 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b05_40500);
        km3_b06_40600 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b06_40600);
        km3_b07_40700 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b07_40700);
        km3_b08_40800 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b08_40800);
        km3_b09_40900 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b09_40900);
        km3_b10_41000 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b10_41000);
        km3_b11_41100 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b11_41100);
        km3_b12_41200 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b12_41200);
        km3_b13_41300 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b13_41300);
        km3_b14_41400 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b14_41400);
        km3_b15_41500 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b15_41500);
        km3_b16_41600 = (ImageView) mainiCoachPad.main_layout.findViewById(R.id.km3_b16_41600);
    }

    /**
     * 获取考试过程信息
     *
     * @param vo drillInfoVO
     * @param i  0 项目开始，5 项目结束
     */
    public void getDrillProcessInfo(DrillProcVO vo, int i) {
        // 教学日志表格
        TableLayout tl;
        TableRow tr;
        TextView t1;
        TextView t2;
        TextView t3;
        ScrollView gzz_scrollView;
        // Any exception, for example from a null vo or a view that is not found, is printed and
        // swallowed, so no row appears and the caller is not told.
        try {
            MyUtils.print(i + "--------------" + JSONObject.toJSONString(vo));
            // 获取控件
            gzz_scrollView = (ScrollView) mainiCoachPad.findViewById(R.id.mainxlgc);
            // The table, scroll view and labels are fetched from the activity on every call;
            // mainkskm is read below to choose between the subject-two and subject-three icon
            // runnables.
            tl = (TableLayout) mainiCoachPad.findViewById(R.id.xlgcId);
            mainksxm = (TextView) mainiCoachPad.findViewById(R.id.mainksxm); // 项目名称
            mainkskm = (TextView) mainiCoachPad.findViewById(R.id.mainkskm); // 科目名称

            // A fresh row and its cells are built on every call but attached only at the end, so
            // an early return leaves nothing half-added to the table.
            tr = new TableRow(mainiCoachPad);
            t1 = new TextView(mainiCoachPad);
            t2 = new TextView(mainiCoachPad);
            t3 = new TextView(mainiCoachPad);

            String xmdm = vo.getXmdm();
            // The project code is looked up in SysCache's code map; when there is no entry, or
            // MyUtils.isNotBlank rejects it, the method returns before any row is added, so
            // unknown codes leave the log unchanged.
            JSONObject xmJson = SysCache.getXmdmMap().get(xmdm);
            if (!MyUtils.isNotBlank(xmJson)) {
                return;
            }
            String xmmc = xmJson.getString("xmmc"); // 项目名称


            // 获取日志时间
            t1.setTextColor(Color.rgb(102, 102, 102));
            // All three cells share the grey text, centred gravity, computed text size and row
            // height; only the width and the border drawable differ, with the last column using a
            // bottom-only border.
            t1.setTextSize(kfnr_xlgc_textSize);
            t1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Both TextView.setMinWidth and View.setMinimumWidth are set because a TextView keeps
            // them as separate limits; the same pair is used for heights.
            t1.setMinWidth(xlgc_width1);
            t1.setMinHeight(kfnr_xlgc_height);
            t1.setMinimumWidth(xlgc_width1);
            t1.setMinimumHeight(kfnr_xlgc_height);
            t1.setBackgroundResource(R.drawable.textview_right_bottom_border);

            // 获取车牌号码
            t2.setTextColor(Color.rgb(102, 102, 102));
            t2.setTextSize(kfnr_xlgc_textSize);
            t2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            t2.setMinWidth(xlgc_width2);
            t2.setMinimumWidth(xlgc_width2);
            t2.setMinimumHeight(kfnr_xlgc_height);
            t2.setMinHeight(kfnr_xlgc_height);
            t2.setBackgroundResource(R.drawable.textview_right_bottom_border);

            // 获取考试项目
            t3.setTextColor(Color.rgb(102, 102, 102));
            t3.setTextSize(kfnr_xlgc_textSize);
            t3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            t3.setMinWidth(xlgc_width3);
            t3.setMinHeight(kfnr_xlgc_height);
            t3.setMinimumWidth(xlgc_width3);
            t3.setMinimumHeight(kfnr_xlgc_height);
            t3.setBackgroundResource(R.drawable.textview_bottom_border);

            // A blank record time or plate gives an empty cell instead of skipping the row, so
            // every row still has three cells.
            if (MyUtils.isNotBlank(vo.getJlsj())) {
                t1.setText(MyUtils.TimeFormatStringSec(vo.getJlsj()));
            } else {
                t1.setText("");
            }
            if (MyUtils.isNotBlank(vo.getHphm())) {
                t2.setText(vo.getHphm());
            } else {
                t2.setText("");
            }
            // Only i == 0 and i == 5 write the third cell; any other i with a known project still
            // adds a row whose third cell has no text and changes no icon.
            if (MyUtils.isNotBlank(xmmc)) { // 项目名称
                // Start: writes the start line, passes the name to SPUtil.putString under the key
                // dqxmmc, shows it in the project label and moves the project's icon to its jxz
                // state.
                if (i == 0) {
                    t3.setText("[" + xmmc + "]-项目开始");
                    SPUtil.putString(mainiCoachPad, "dqxmmc", xmmc);
                    mainksxm.setText(xmmc);
                    // equals compares against the label's text, so anything other than exactly
                    // 科目二, including an empty label, goes to the subject-three runnable.
                    if ("科目二".equals(mainkskm.getText())) { // 科目二
                        mainiCoachPad.runOnUiThread(new UpdateKm2Color(vo.getXmdm(), "jxz"));
                    } else {
                        mainiCoachPad.runOnUiThread(new UpdateKm3Color(vo.getXmdm(), "jxz"));
                    }
                } else if (i == 5) {
                    // End: the dqxmmc entry is set to an empty string, the project label falls
                    // back to --, and the icon moves to its ywc state.
                    t3.setText("[" + xmmc + "]-项目结束");
                    SPUtil.putString(mainiCoachPad, "dqxmmc", "");
                    mainksxm.setText("--");
                    if ("科目二".equals(mainkskm.getText())) { // 科目二
                        mainiCoachPad.runOnUiThread(new UpdateKm2Color(vo.getXmdm(), "ywc"));
                    } else {
                        mainiCoachPad.runOnUiThread(new UpdateKm3Color(vo.getXmdm(), "ywc"));
                    }
                }

            } else {
                t3.setText("");
            }

            tr.addView(t1);
            tr.addView(t2);
            tr.addView(t3);

            // The new row is appended at the bottom of the process table, and the scroll view is
            // asked to jump to its end so the latest entry is in view.
            tl.addView(tr);
            gzz_scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置考试过程信息
     *
     * @param xmmc 显示内容
     * @param i    1 开始考试，6 还原上路准备图标
     */
    public void setDrillProcessInfo(String xmmc, int i) {
        // 教学日志表格
        TableLayout tl;
        TableLayout tlKfnr;
        TableRow tr;
        TextView t1;
        TextView t2;
        TextView t3;
        ScrollView gzz_scrollView;
        try {
            // 获取控件
            gzz_scrollView = (ScrollView) mainiCoachPad.findViewById(R.id.mainxlgc);
            tl = (TableLayout) mainiCoachPad.findViewById(R.id.xlgcId);
            tlKfnr = (TableLayout) mainiCoachPad.findViewById(R.id.kfnrId);
            mainkskm = (TextView) mainiCoachPad.findViewById(R.id.mainkskm);

            tr = new TableRow(mainiCoachPad);
            t1 = new TextView(mainiCoachPad);
            t2 = new TextView(mainiCoachPad);
            t3 = new TextView(mainiCoachPad);
            // The plate cell copies whatever the mainhphm label shows at this moment rather than a
            // value from a record.
            TextView hphm_textView = (TextView) mainiCoachPad.findViewById(R.id.mainhphm);

            // The time cell is the device's current time formatted by MyUtils.TimeFormatStringSec,
            // not a time carried by a record.
            String ksjs = MyUtils.TimeFormatStringSec(new Date()); // 当前时间

            // 获取日志时间
            t1.setTextColor(Color.rgb(102, 102, 102));
            t1.setTextSize(kfnr_xlgc_textSize);
            t1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            t1.setMinWidth(xlgc_width1);
            t1.setMinHeight(kfnr_xlgc_height);
            t1.setMinimumWidth(xlgc_width1);
            t1.setMinimumHeight(kfnr_xlgc_height);
            t1.setBackgroundResource(R.drawable.textview_right_bottom_border);
            t1.setText(ksjs);

            // 获取车牌号码
            t2.setTextColor(Color.rgb(102, 102, 102));
            t2.setTextSize(kfnr_xlgc_textSize);
            t2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            t2.setMinWidth(xlgc_width2);
            t2.setMinimumWidth(xlgc_width2);
            t2.setMinimumHeight(kfnr_xlgc_height);
            t2.setMinHeight(kfnr_xlgc_height);
            t2.setText(hphm_textView.getText());
            t2.setBackgroundResource(R.drawable.textview_right_bottom_border);

            // 获取考试项目
            t3.setTextColor(Color.rgb(102, 102, 102));
            t3.setTextSize(kfnr_xlgc_textSize);
            t3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            t3.setMinWidth(xlgc_width3);
            t3.setMinHeight(kfnr_xlgc_height);
            t3.setMinimumWidth(xlgc_width3);
            t3.setMinimumHeight(kfnr_xlgc_height);

            if (MyUtils.isNotBlank(xmmc)) {
                // Names of 20 or more characters are cut to their first 20 plus ...; a
                // 25-character name shows 20 characters and the ellipsis, and a name of exactly 20
                // keeps all 20 followed by ....
                if (xmmc.length() >= 20) {
                    t3.setText(xmmc.substring(0, 20) + "..."); // 项目名称
                } else {
                    t3.setText(xmmc); // 项目名称
                }
                // Only this branch gives the third cell its bottom border; when xmmc is blank the
                // third cell has no background drawable.
                t3.setBackgroundResource(R.drawable.textview_bottom_border);
                // Start of an exam: both tables are emptied before this row is added, so it
                // becomes the first line of a fresh log. Each icon of the current subject then
                // gets an xmjs runnable, and since xmjs matches neither jxz nor ywc, each icon
                // returns to its first drawable.
                if (i == 1) { // 开始考试
                    tlKfnr.removeAllViews();
                    tl.removeAllViews();
                    // The fourth subject-three icon is set to its 03 drawable here; for subject
                    // three it is set to 01 just below, and the xmjs runnable for that code sets
                    // 01 as well.
                    km3_b04_40400.setBackgroundResource(R.drawable.km3_b04_40400_03);
                    if ("科目二".equals(mainkskm.getText())) { // 科目二
                        for (int j = 0; j < km2Infos.length; j++) {
                            //更新科目颜色
                            mainiCoachPad.runOnUiThread(new UpdateKm2Color(km2Infos[j], "xmjs"));
                        }
                    } else {
                        km3_b04_40400.setBackgroundResource(R.drawable.km3_b04_40400_01);
                        for (int j = 0; j < km3Infos.length; j++) {
                            //更新科目颜色
                            mainiCoachPad.runOnUiThread(new UpdateKm3Color(km3Infos[j], "xmjs"));
                        }
                    }
                } else if (6 == i) {
                    km3_b04_40400.setBackgroundResource(R.drawable.km3_b04_40400_03);
                }
            } else {
                // With a blank name, only i == 1 writes text: a start message for the subject
                // chosen by the label, after both tables are cleared and all icons are reset. Any
                // other i adds a row with an empty third cell.
                if (i == 1) { // 开始考试
                    tlKfnr.removeAllViews();
                    tl.removeAllViews();
                    if ("科目二".equals(mainkskm.getText())) { // 科目二
                        t3.setText("科目二开始考试");
                        for (int j = 0; j < km2Infos.length; j++) {
                            //更新科目颜色
                            mainiCoachPad.runOnUiThread(new UpdateKm2Color(km2Infos[j], "xmjs"));
                        }
                    } else {
                        t3.setText("科目三开始考试");
                        for (int j = 0; j < km3Infos.length; j++) {
                            //更新科目颜色
                            mainiCoachPad.runOnUiThread(new UpdateKm3Color(km3Infos[j], "xmjs"));
                        }
                    }
                }
            }

            tr.addView(t1);
            tr.addView(t2);
            tr.addView(t3);

            tl.addView(tr);
            gzz_scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 科目二更新图标颜色
     */
    class UpdateKm2Color implements Runnable {
        /**
         * The project code to match and the target state. jxz and ywc select the second and third
         * drawables, and any other value, such as xmjs or null, selects the first.
         */
        private String xmdm;
        private String param;

        public UpdateKm2Color(String xmdm, String param) {
            super();
            this.xmdm = xmdm;
            this.param = param;
        }

        @Override
        public void run() {
            try {
                // A code outside the seven cases falls into the empty default and changes nothing;
                // a null code makes the String switch throw NullPointerException, which the catch
                // below prints.
                switch (xmdm) {
                    case "20100":
                        if ("jxz".equals(param)) {
                            mainDcrk.setBackgroundResource(R.drawable.dcrk02);
                        } else if ("ywc".equals(param)) {
                            mainDcrk.setBackgroundResource(R.drawable.dcrk03);
                        } else {
                            mainDcrk.setBackgroundResource(R.drawable.dcrk01);
                        }
                        break;
                    case "20400":
                        if ("jxz".equals(param)) {
                            mainCftc.setBackgroundResource(R.drawable.cftc02);
                        } else if ("ywc".equals(param)) {
                            mainCftc.setBackgroundResource(R.drawable.cftc03);
                        } else {
                            mainCftc.setBackgroundResource(R.drawable.cftc01);
                        }
                        break;
                    case "20600":
                        if ("jxz".equals(param)) {
                            mainQxxs.setBackgroundResource(R.drawable.qxxs02);
                        } else if ("ywc".equals(param)) {
                            mainQxxs.setBackgroundResource(R.drawable.qxxs03);
                        } else {
                            mainQxxs.setBackgroundResource(R.drawable.qxxs01);
                        }
                        break;
                    case "20700":
                        if ("jxz".equals(param)) {
                            mainZjzw.setBackgroundResource(R.drawable.zjzw02);
                        } else if ("ywc".equals(param)) {
                            mainZjzw.setBackgroundResource(R.drawable.zjzw03);
                        } else {
                            mainZjzw.setBackgroundResource(R.drawable.zjzw01);
                        }
                        break;
                    // Code 20300 drives the mainScqb view but uses the spqb drawables.
                    case "20300":
                        if ("jxz".equals(param)) {
                            mainScqb.setBackgroundResource(R.drawable.spqb02);
                        } else if ("ywc".equals(param)) {
                            mainScqb.setBackgroundResource(R.drawable.spqb03);
                        } else {
                            mainScqb.setBackgroundResource(R.drawable.spqb01);
                        }
                        break;
                    case "23200":
                        if ("jxz".equals(param)) {
                            mainShld.setBackgroundResource(R.drawable.shld02);
                        } else if ("ywc".equals(param)) {
                            mainShld.setBackgroundResource(R.drawable.shld03);
                        } else {
                            mainShld.setBackgroundResource(R.drawable.shld01);
                        }
                        break;
                    case "23100":
                        if ("jxz".equals(param)) {
                            mainMnsd.setBackgroundResource(R.drawable.mnsd02);
                        } else if ("ywc".equals(param)) {
                            mainMnsd.setBackgroundResource(R.drawable.mnsd03);
                        } else {
                            mainMnsd.setBackgroundResource(R.drawable.mnsd01);
                        }
                        break;
                    default:


                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 科目三更新图标颜色
     */
    class UpdateKm3Color implements Runnable {
        /**
         * Applies the same state rule as UpdateKm2Color to the sixteen subject-three icons, keyed
         * by the Conts codes.
         */
        private String xmdm;
        private String param;

        public UpdateKm3Color(String xmdm, String param) {
            super();
            this.xmdm = xmdm;
            this.param = param;
        }

        @Override
        public void run() {
            try {
                // String case labels must be compile-time constants, so the Conts codes used here
                // have to stay constant expressions; an unmatched code changes nothing, and a null
                // code throws into the catch below.
                switch (xmdm) {
                    case Conts.B1_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b01_40100.setBackgroundResource(R.drawable.km3_b01_40100_02);
                        } else if ("ywc".equals(param)) {
                            // 同时标记下一项为已完成
                            km3_b01_40100.setBackgroundResource(R.drawable.km3_b01_40100_03);
                            km3_b02_40200.setBackgroundResource(R.drawable.km3_b02_40200_03);
                        } else {
                            km3_b01_40100.setBackgroundResource(R.drawable.km3_b01_40100_01);
                        }
                        break;
                    case Conts.B2_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b02_40200.setBackgroundResource(R.drawable.km3_b02_40200_02);
                        } else if ("ywc".equals(param)) {
                            km3_b02_40200.setBackgroundResource(R.drawable.km3_b02_40200_03);
                        } else {
                            km3_b02_40200.setBackgroundResource(R.drawable.km3_b02_40200_01);
                        }
                        break;
                    case Conts.B3_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b03_40300.setBackgroundResource(R.drawable.km3_b03_40300_02);
                        } else if ("ywc".equals(param)) {
                            km3_b03_40300.setBackgroundResource(R.drawable.km3_b03_40300_03);
                        } else {
                            km3_b03_40300.setBackgroundResource(R.drawable.km3_b03_40300_01);
                        }
                        break;
                    case Conts.B4_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b04_40400.setBackgroundResource(R.drawable.km3_b04_40400_02);
                        } else if ("ywc".equals(param)) {
                            km3_b04_40400.setBackgroundResource(R.drawable.km3_b04_40400_03);
                        } else {
                            km3_b04_40400.setBackgroundResource(R.drawable.km3_b04_40400_01);
                        }
                        break;
                    case Conts.B5_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b05_40500.setBackgroundResource(R.drawable.km3_b05_40500_02);
                        } else if ("ywc".equals(param)) {
                            km3_b05_40500.setBackgroundResource(R.drawable.km3_b05_40500_03);
                        } else {
                            km3_b05_40500.setBackgroundResource(R.drawable.km3_b05_40500_01);
                        }
                        break;
                    case Conts.B6_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b06_40600.setBackgroundResource(R.drawable.km3_b06_40600_02);
                        } else if ("ywc".equals(param)) {
                            km3_b06_40600.setBackgroundResource(R.drawable.km3_b06_40600_03);
                        } else {
                            km3_b06_40600.setBackgroundResource(R.drawable.km3_b06_40600_01);
                        }
                        break;
                    case Conts.B7_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b07_40700.setBackgroundResource(R.drawable.km3_b07_40700_02);
                        } else if ("ywc".equals(param)) {
                            km3_b07_40700.setBackgroundResource(R.drawable.km3_b07_40700_03);
                        } else {
                            km3_b07_40700.setBackgroundResource(R.drawable.km3_b07_40700_01);
                        }
                        break;
                    case Conts.B8_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b08_40800.setBackgroundResource(R.drawable.km3_b08_40800_02);
                        } else if ("ywc".equals(param)) {
                            km3_b08_40800.setBackgroundResource(R.drawable.km3_b08_40800_03);
                        } else {
                            km3_b08_40800.setBackgroundResource(R.drawable.km3_b08_40800_01);
                        }
                        break;
                    case Conts.B9_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b09_40900.setBackgroundResource(R.drawable.km3_b09_40900_02);
                        } else if ("ywc".equals(param)) {
                            km3_b09_40900.setBackgroundResource(R.drawable.km3_b09_40900_03);
                        } else {
                            km3_b09_40900.setBackgroundResource(R.drawable.km3_b09_40900_01);
                        }
                        break;
                    case Conts.B10_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b10_41000.setBackgroundResource(R.drawable.km3_b10_41000_02);
                        } else if ("ywc".equals(param)) {
                            km3_b10_41000.setBackgroundResource(R.drawable.km3_b10_41000_03);
                        } else {
                            km3_b10_41000.setBackgroundResource(R.drawable.km3_b10_41000_01);
                        }
                        break;
                    case Conts.B11_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b11_41100.setBackgroundResource(R.drawable.km3_b11_41100_02);
                        } else if ("ywc".equals(param)) {
                            km3_b11_41100.setBackgroundResource(R.drawable.km3_b11_41100_03);
                        } else {
                            km3_b11_41100.setBackgroundResource(R.drawable.km3_b11_41100_01);
                        }
                        break;
                    case Conts.B12_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b12_41200.setBackgroundResource(R.drawable.km3_b12_41200_02);
                        } else if ("ywc".equals(param)) {
                            km3_b12_41200.setBackgroundResource(R.drawable.km3_b12_41200_03);
                        } else {
                            km3_b12_41200.setBackgroundResource(R.drawable.km3_b12_41200_01);
                        }
                        break;
                    case Conts.B13_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b13_41300.setBackgroundResource(R.drawable.km3_b13_41300_02);
                        } else if ("ywc".equals(param)) {
                            km3_b13_41300.setBackgroundResource(R.drawable.km3_b13_41300_03);
                        } else {
                            km3_b13_41300.setBackgroundResource(R.drawable.km3_b13_41300_01);
                        }
                        break;
                    case Conts.B14_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b14_41400.setBackgroundResource(R.drawable.km3_b14_41400_02);
                        } else if ("ywc".equals(param)) {
                            km3_b14_41400.setBackgroundResource(R.drawable.km3_b14_41400_03);
                        } else {
                            km3_b14_41400.setBackgroundResource(R.drawable.km3_b14_41400_01);
                        }
                        break;
                    case Conts.B15_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b15_41500.setBackgroundResource(R.drawable.km3_b15_41500_02);
                        } else if ("ywc".equals(param)) {
                            km3_b15_41500.setBackgroundResource(R.drawable.km3_b15_41500_03);
                        } else {
                            km3_b15_41500.setBackgroundResource(R.drawable.km3_b15_41500_01);
                        }
                        break;
                    case Conts.B16_KM3_XMDM:
                        if ("jxz".equals(param)) {
                            km3_b16_41600.setBackgroundResource(R.drawable.km3_b16_41600_02);
                        } else if ("ywc".equals(param)) {
                            km3_b16_41600.setBackgroundResource(R.drawable.km3_b16_41600_03);
                        } else {
                            km3_b16_41600.setBackgroundResource(R.drawable.km3_b16_41600_01);
                        }
                        break;
                    default:


                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取考试扣分信息
     *
     * @param vo drillInfoVO
     */
    public void getDrillDeductInfo(DrillProcVO vo) {
        // Only NumberFormatException is caught here, so other failures, such as a null vo or a
        // view that is not found, propagate to the caller.
        try {
            // 考核内容表格
            TableLayout tl;
            TableRow tr;
            TextView t1; // 时间
            TextView t2; // 考核代码
            TextView t3; // 考核内容
            TextView t4; // 扣分分值
            ScrollView gzz_scrollView;
            // 获取控件
            gzz_scrollView = (ScrollView) mainiCoachPad.findViewById(R.id.mainKfnr);
            tl = (TableLayout) mainiCoachPad.findViewById(R.id.kfnrId);

            TextView maindqcj = (TextView) mainiCoachPad.findViewById(R.id.maindqcj); // 当前成绩
            TextView mainkskm = (TextView) mainiCoachPad.findViewById(R.id.mainkskm); // 考试科目

            // The row is attached only after all cells are filled, so an early return or a caught
            // exception leaves the table unchanged.
            tr = new TableRow(mainiCoachPad);

            // kfdm serves both as the key into SysCache's code map and as the displayed code; from
            // the kfppzy JSON text only the score field is read.
            String kfdm = vo.getKfdm(); // 获取扣分代码
            String kfppzy_json = vo.getKfppzy(); // 获取扣分信息，含当前成绩

            JSONObject json = JSONObject.parseObject(kfppzy_json);
            JSONObject xmJson = SysCache.getXmdmMap().get(kfdm);
            // An unknown deduction code returns before CURR_SCORE changes, so the stored score
            // keeps its previous value.
            if (!MyUtils.isNotBlank(xmJson)) {
                return;
            }
            String phonetic = xmJson.getString("phonetic"); // 获取扣分内容
            String score = json.getString("score"); // 当前成绩
            // CURR_SCORE is static and shared by every instance, and it is updated even when no
            // points are shown below. When the JSON has no score it becomes null, and if points
            // are present Integer.parseInt(null) throws NumberFormatException, which is caught
            // before the row is added.
            CURR_SCORE = score;
            /*
             * 控件的初始化
             */

            t1 = new TextView(mainiCoachPad);
            t2 = new TextView(mainiCoachPad);
            t3 = new TextView(mainiCoachPad);
            t4 = new TextView(mainiCoachPad);

            // 时间的控件样式
            t1.setTextColor(Color.rgb(102, 102, 102));
            t1.setTextSize(kfnr_xlgc_textSize);
            t1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Cell styling follows the process table, but the deduction table uses the four kfnr
            // widths.
            t1.setMinWidth(kfnr_width1);
            t1.setMinHeight(kfnr_xlgc_height);
            t1.setMinimumWidth(kfnr_width1);
            t1.setMinimumHeight(kfnr_xlgc_height);
            t1.setBackgroundResource(R.drawable.textview_right_bottom_border);

            // 考核代码的控件样式
            t2.setTextColor(Color.rgb(102, 102, 102));
            t2.setTextSize(kfnr_xlgc_textSize);
            t2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            t2.setMinWidth(kfnr_width2);
            t2.setMinimumWidth(kfnr_width2);
            t2.setMinimumHeight(kfnr_xlgc_height);
            t2.setMinHeight(kfnr_xlgc_height);
            t2.setBackgroundResource(R.drawable.textview_right_bottom_border);

            // 考核内容的控件样式
            t3.setTextColor(Color.rgb(102, 102, 102));
            t3.setTextSize(kfnr_xlgc_textSize);
            t3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            t3.setMinWidth(kfnr_width3);
            t3.setMinHeight(kfnr_xlgc_height);
            t3.setMinimumWidth(kfnr_width3);
            t3.setMinimumHeight(kfnr_xlgc_height);
            t3.setBackgroundResource(R.drawable.textview_right_bottom_border);

            // 扣分分值的控件样式
            t4.setTextColor(Color.rgb(102, 102, 102));
            t4.setTextSize(kfnr_xlgc_textSize);
            t4.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            t4.setMinWidth(kfnr_width4);
            t4.setMinHeight(kfnr_xlgc_textSize);
            t4.setMinimumWidth(kfnr_width4);
            t4.setMinimumHeight(kfnr_xlgc_height);
            t4.setBackgroundResource(R.drawable.textview_bottom_border);

            if (MyUtils.isNotBlank(vo.getJlsj())) {
                t1.setText(MyUtils.TimeFormatStringSec(vo.getJlsj())); // 记录时间
            } else {
                t1.setText("");
            }
            // The code cell shows kfdm alone, or kfdm-kfzdm when a sub-code is present, and stays
            // empty when kfdm is blank.
            if (MyUtils.isNotBlank(vo.getKfdm())) {
                if (MyUtils.isNotBlank(vo.getKfzdm())) {
                    t2.setText(vo.getKfdm() + "-" + vo.getKfzdm()); // 考核子代码

                } else {
                    t2.setText(vo.getKfdm()); // 考核代码

                }

            } else {
                t2.setText("");
            }

            if (MyUtils.isNotBlank(phonetic)) {
                // Content longer than 14 characters is cut to 14 plus ...; exactly 14 is shown
                // whole, and a blank phonetic leaves the cell with no text.
                if (phonetic.length() > 14) {
                    t3.setText(phonetic.substring(0, 14) + "..."); // 考核内容
                } else {
                    t3.setText(phonetic); // 考核内容
                }
            }
            /*
             * 取出时间车牌号和扣分事由， 将其设置添加到表格中，一行代表一条扣分事由信息
             */
            if (MyUtils.isNotBlank(vo.getKfz())) {
                // The score label changes only when points are present and the subject label is
                // not blank; otherwise it keeps its previous text and colour.
                if (MyUtils.isNotBlank(mainkskm.getText())) { // 考核科目
                    // The pass colour depends on the subject: green from 90 up for 科目二 and from 80
                    // up otherwise, red below. A score of 85 is therefore red for 科目二 and green
                    // for any other subject.
                    if ("科目二".equals(mainkskm.getText())) {
                        if (Integer.parseInt(score) >= 90) {
                            maindqcj.setTextColor(Color.rgb(0, 200, 67));
                            maindqcj.setText(score);
                        } else {
                            maindqcj.setTextColor(Color.rgb(252, 68, 68));
                            maindqcj.setText(score);
                        }

                    } else {
                        if (Integer.parseInt(score) >= 80) {
                            maindqcj.setTextColor(Color.rgb(0, 200, 67));
                            maindqcj.setText(score);
                        } else {
                            maindqcj.setTextColor(Color.rgb(252, 68, 68));
                            maindqcj.setText(score);
                        }
                    }
                }
                // Points are shown with a leading minus, so a kfz of 10 appears as -10.
                t4.setText("-" + vo.getKfz());
            } else {
                t4.setText("");
            }

            tr.addView(t1);
            tr.addView(t2);
            tr.addView(t3);
            tr.addView(t4);

            tl.addView(tr);
            gzz_scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            // The toast follows every row that reaches this point, whether or not a points value
            // was shown.
            mainiCoachPad.kfnrToast(phonetic + "，扣" + vo.getKfz() + "分", 4000, CustomeDilaogKfnr.ERROR_COLOR);

            // 判断如果当前是视频教学模式就播放声音
            String teachingVoiceStatus = SPUtil.getString(mainiCoachPad, "teachingVoiceStatus", Conts.YYBF_QBMS);
            // The sound plays only when the stored teachingVoiceStatus equals Conts.YYBF_CJJX;
            // when no value is stored, Conts.YYBF_QBMS is compared instead.
            if (Conts.YYBF_CJJX.equals(teachingVoiceStatus)) {
                MyUtils.print("当前是视频教学模式");
                playVoice("kfjinggao.mp3");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置主页的信息
     *
     * @param vo 车辆心跳信息
     */
    public void setMainInfo(VehHearbeatVO vo) {
        // Any parse failure or view that is not found is printed and swallowed, and labels already
        // updated earlier in the call keep their new text.
        try {
            TextView main_lc = (TextView) mainiCoachPad.findViewById(R.id.mainlc);
            TextView mainxlcj = (TextView) mainiCoachPad.findViewById(R.id.mainxlcj);
            TextView mainfx = (TextView) mainiCoachPad.findViewById(R.id.mainfx);
            String xlkssj = vo.getXlkssj();
            String currTime = vo.getCurrTime();

            if (MyUtils.isNotBlank(vo.getClfx())) { // 获得车辆方向
                mainfx.setText(vo.getClfx());
            } else {
                mainfx.setText("--");
            }
            if (MyUtils.isNotBlank(vo.getZlc())) { // 获得车辆里程
                // Mileage text is parsed as a double and rounded to whole metres, so 123.6 shows
                // 124 米; text that is not a number throws NumberFormatException, leaving the
                // direction label updated and this one unchanged.
                int zlc = (int) Math.round(Double.parseDouble(vo.getZlc()));
                main_lc.setText(String.valueOf(zlc) + " 米");
            } else {
                main_lc.setText("--");
            }

            // The elapsed label is left as it was when either timestamp is blank. Both values are
            // parsed as epoch milliseconds, and wrapping them in Date and calling getTime returns
            // the same numbers, so the input to format is (currTime - xlkssj) / 1000 seconds; two
            // stamps 1000000 ms apart give 1000 s, shown as 00:16:40.
            if (MyUtils.isNotBlank(xlkssj) && MyUtils.isNotBlank(currTime)) {
                //计算考试时间
                String kssj = format((new Date(Long.parseLong(currTime)).getTime() - new Date(Long.parseLong(xlkssj)).getTime()) / 1000);
                mainxlcj.setText(kssj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算时间差
     *
     * @param sec 秒数
     * @return HH:mm:ss
     */
    public String format(long sec) {
        // Whole days are dropped first, so the result wraps every 24 hours: 90000 seconds becomes
        // 3600 and prints 01:00:00.
        int one_day = 24 * 3600;
        sec %= one_day;
        // Each step takes the larger unit and keeps the remainder: 3725 seconds gives hh 1,
        // remainder 125, mm 2, ss 5, printed as 01:02:05 with %02d padding.
        int hh = (int) (sec / 3600);
        sec %= 3600;
        int mm = (int) (sec / 60);
        sec %= 60;
        int ss = (int) sec;
        return String.format("%02d:%02d:%02d", hh, mm, ss);
    }

    /**
     * 错误语音
     *
     * @param voicePath path
     */
    private void playVoice(String voicePath) {
        AssetFileDescriptor afd = null;
        try {
            // openFd opens the named file from the app's assets; a failure here or in the player
            // setup below is logged and the method returns.
            afd = mainiCoachPad.getAssets().openFd(voicePath);
            // Each call creates a new MediaPlayer and replaces the field; each player is released
            // when its sound completes.
            mediaPlayer = new MediaPlayer();
            // The sound is addressed by its offset and length within the descriptor, then prepared
            // synchronously before start.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
            MyUtils.print("已经播放了警告声音");
            // The listener releases the player it receives as its argument, not the field, so an
            // older player is still released after the field has moved on to a newer one.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
        } catch (Exception e) {
            MyUtils.print("播放警告声音出错了");
            return;
        }
        try {
            // Closing the descriptor after setDataSource does not stop playback; errors from close
            // are ignored.
            afd.close();
        } catch (Exception ignored) {

        }
    }

}
