/*
 * Holds the app's shared constants: the server address and file directory, storage keys, server
 * command codes, judging-system status and error codes paired with their Chinese messages, scheme
 * and training-item codes, voice file names and spoken texts, and the code sets for brake, voice,
 * progress and training states. Almost every code is a String compared by value, so values such as
 * "0" and "1" recur across groups, and only the field a value is read against tells which meaning
 * it has. getErrDetail is the one piece of logic: it fills ERR_CODE_MAP from the SLT code and
 * SLT_CNAME message pairs, then answers lookups from that map.
 */
package tech.talbenor.farmework.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共属性配置文件
 */
public class Conts {

    /** 服务器地址 **/
    public static final String SERVER_URL = "http://203.0.113.10:8090/pad";

    /**
     * 1500 ms is 1.5 seconds; held as a long so it compares directly with millisecond timestamps
     * without widening.
     */
    public static final long JUDGING_VOICEPLAYTIME = 1500;       //评判系统，同一状态语音播放间隔时间，单位毫秒
    /**
     * A boxed Integer rather than an int; it unboxes to 20 when used in arithmetic or compared
     * with an int.
     */
    public static final Integer XMNKFYZ = 20;                     //项目内扣分阈值，达到阈值判定直接不及格
    /**
     * Not final, so code may reassign it at run time and every later reader sees the new
     * directory; the default has the form of an Android app-private files directory.
     */
    public static String FILE_SAVE_BASE_PATH = "/data/user/0/tech.talbenor.talbenor4pad/files"; //文件保存主目录

    /******************课程包相关定义********************/
    public static final String KEY_SCYC = "KEY_SCYC";                           /* 上次异常课程包编号 */
    /**
     * Unlike KEY_SCYC and KEY_XTB, whose values equal their field names, the two keys below have
     * values that differ from their names and end with an underscore.
     */
    public static final String KEY_XTB = "KEY_XTB";                             /* 系统包编号文件，存放当前课程包 **/
    public static final String KCDTBBH = "KCDTBBH_";
    public static final String YYKBBH = "YYKBBH_";

    /**
     * These four local bank keys all have values equal to their field names.
     */
    public static final String DKSCZBTK = "DKSCZBTK";                             /** 定课刷成绩本地题库 **/
    public static final String GBSCZBTK = "GBSCZBTK";                             /** 规题刷成绩本地题库 **/
    public static final String DKMNDGTK = "DKMNDGTK";                             /** 定课模拟答规本地图库 **/
    public static final String GBMNDGTK = "GBMNDGTK";                             /** 规则模拟答规本地图库 **/

    /******************服务器通知APP消息指令类型定义区*****************/
    public static final String COMMAND_SHWO_MSG = "1";         /** 显示消息 */
    /**
     * The command codes are declared out of numeric order, with "6" closing the app and "2"
     * restarting it, so match received commands on the value, never on declaration position.
     */
    public static final String COMMAND_CLOSED_APP = "6";       /** 关闭应用 */
    public static final String COMMAND_RESTART_APP = "2";      /** 重新启动应用 */
    public static final String COMMAND_CLEAR_CACHE = "3";      /** 清理缓存 */
    public static final String COMMAND_UPDATE_DZDT = "4";      /** 更新电子地图 */
    public static final String COMMAND_UPDATE_YYK = "5";       /** 更新语音库，默认包含在电子地图内 */
    public static final String COMMAND_UPDATE_WALLPAPER = "7"; /** 更新壁纸 */
    public static final String COMMAND_UPDATE_BINDDATA = "8";  /** 更新绑定数据 */
    public static final String COMMAND_UPDATE_APP = "9";       /** 更新应用版本 */
    /**
     * COMMAND_FSLX_QB shares "1" with COMMAND_SHWO_MSG and COMMAND_FSLX_XZX shares "2" with
     * COMMAND_RESTART_APP, so a received value has one meaning or the other only through the field
     * it is checked against.
     */
    public static final String COMMAND_FSLX_QB = "1";          /** 全部 */
    public static final String COMMAND_FSLX_XZX = "2";         /** 学中训 */

    /******************评判系统状态返回码定义定义区*****************/
    public static String SLT_10000 = "0";         /* 正常 */
    /**
     * Failure codes carry an "SLT-" prefix and five digits, while success is the bare "0" of
     * SLT_10000; none of these fields is final, so reassigning one after getErrDetail has filled
     * the map leaves the map keyed by the old value.
     */
    public static String SLT_10001 = "SLT-10001"; /* 接收车辆评判结束心跳包数据，结束失败（已无此车辆缓存数据） */
    public static String SLT_10002 = "SLT-10002"; /* 接收车辆评判结束心跳包数据，结束失败（已无该评判系统进程缓存数据） */
    public static String SLT_10003 = "SLT-10003"; /* 当前无评判系统提供评判服务 */
    public static String SLT_10004 = "SLT-10004"; /* 车辆已占用 */
    public static String SLT_10005 = "SLT-10005"; /* 无空闲评判系统提供服务 */
    public static String SLT_10006 = "SLT-10006"; /* 此车辆不存在，无法执行结束操作 */

    /**
     * Each SLT_CNAME_n holds the message for the SLT_n code with the same number, and getErrDetail
     * pairs them by that number.
     */
    public static String SLT_CNAME_10000 = "正常";
    public static String SLT_CNAME_10001 = "接收车辆评判结束心跳包数据，结束失败（已无此车辆缓存数据）";
    public static String SLT_CNAME_10002 = "接收车辆评判结束心跳包数据，结束失败（已无该评判系统进程缓存数据）";
    public static String SLT_CNAME_10003 = "当前无评判系统提供评判服务";
    public static String SLT_CNAME_10004 = "车辆已占用";
    public static String SLT_CNAME_10005 = "无空闲评判系统提供服务";
    public static String SLT_CNAME_10006 = "此车辆不存在，无法执行结束操作";

    /******************评判系统错误信息返回码定义定义区*****************/
    public static String SLT_20000 = "0";          /* 正常 */
    /**
     * The 2000x codes report training errors; SLT_20000 repeats the value "0" of SLT_10000, and
     * neither success code is put into ERR_CODE_MAP.
     */
    public static String SLT_20001 = "SLT-20001";  /* 训练项目为空 */
    public static String SLT_20002 = "SLT-20002";  /* 定位数据或车辆信号为空 */
    public static String SLT_20003 = "SLT-20003";  /* 定位数据缺少必要参数 */
    public static String SLT_20004 = "SLT-20004";  /* 此车已在训练中 */
    public static String SLT_20005 = "SLT-20005";  /* 车辆模型或区域模型为空 */
    public static String SLT_20006 = "SLT-20006";  /* Redis 扣分代码表为空 */
    public static String SLT_20007 = "SLT-20007";  /* 相对坐标转换异常 */
    public static String SLT_20008 = "SLT-20008";  /* 进程已占用 */
    public static String SLT_20009 = "SLT-20009";  /* 启动定位数据与车辆信号监听失败 */
    public static String SLT_20010 = "SLT-20010";  /* 解析区域模型失败 */
    public static String SLT_20011 = "SLT-20011";  /* 训练时长已达到设定时间 */

    public static String SLT_CNAME_20000 = "正常";
    public static String SLT_CNAME_20001 = "训练项目为空";
    public static String SLT_CNAME_20002 = "定位数据或车辆信号为空";
    public static String SLT_CNAME_20003 = "定位数据缺少必要参数";
    public static String SLT_CNAME_20004 = "此车已在训练中";
    public static String SLT_CNAME_20005 = "车辆模型或区域模型为空";
    public static String SLT_CNAME_20006 = "Redis 扣分代码表为空";
    public static String SLT_CNAME_20007 = "相对坐标转换异常";
    public static String SLT_CNAME_20008 = "进程已占用";
    public static String SLT_CNAME_20009 = "启动定位数据与车辆信号监听失败";
    public static String SLT_CNAME_20010 = "解析区域模型失败";
    public static String SLT_CNAME_20011 = "训练时长已达到设定时间";

    /**
     * A single 3000x code, added to ERR_CODE_MAP alongside the 1000x and 2000x failure codes.
     */
    public static String SLT_30001 = "SLT-30001";     /* 服务器正在连接中 */
    public static String SLT_CNAME_30001 = "服务器正在连接中";

    /**
     * Public, mutable and filled lazily by getErrDetail; it starts empty, so code reading it
     * directly before the first getErrDetail call finds no entries.
     */
    public static Map<String, String> ERR_CODE_MAP = new HashMap<>();
    /**
     * Returns the message for a failure code. While MyUtils.isBlank reports the map blank, the
     * call puts all eighteen code/message pairs (six 1000x, eleven 2000x, one 3000x); after that,
     * calls skip the fill and only look up. The result is null for any code not put, including
     * "0", SLT_32001, SLT_32002 and a null errCode. Example: getErrDetail("SLT-20004") returns
     * SLT_CNAME_20004.
     */
    public static String getErrDetail(String errCode) {
        if(MyUtils.isBlank(ERR_CODE_MAP)) {
            ERR_CODE_MAP.put(SLT_10001, SLT_CNAME_10001);
            ERR_CODE_MAP.put(SLT_10002, SLT_CNAME_10002);
            ERR_CODE_MAP.put(SLT_10003, SLT_CNAME_10003);
            ERR_CODE_MAP.put(SLT_10004, SLT_CNAME_10004);
            ERR_CODE_MAP.put(SLT_10005, SLT_CNAME_10005);
            ERR_CODE_MAP.put(SLT_10006, SLT_CNAME_10006);
            ERR_CODE_MAP.put(SLT_20001, SLT_CNAME_20001);
            ERR_CODE_MAP.put(SLT_20002, SLT_CNAME_20002);
            ERR_CODE_MAP.put(SLT_20003, SLT_CNAME_20003);
            ERR_CODE_MAP.put(SLT_20004, SLT_CNAME_20004);
            ERR_CODE_MAP.put(SLT_20005, SLT_CNAME_20005);
            ERR_CODE_MAP.put(SLT_20006, SLT_CNAME_20006);
            ERR_CODE_MAP.put(SLT_20007, SLT_CNAME_20007);
            ERR_CODE_MAP.put(SLT_20008, SLT_CNAME_20008);
            ERR_CODE_MAP.put(SLT_20009, SLT_CNAME_20009);
            ERR_CODE_MAP.put(SLT_20010, SLT_CNAME_20010);
            ERR_CODE_MAP.put(SLT_20011, SLT_CNAME_20011);
            ERR_CODE_MAP.put(SLT_30001, SLT_CNAME_30001);
        }
        return ERR_CODE_MAP.get(errCode);

    }

    public static final String XH_ZERO = "0";
    public static final String XH_ONE = "1";

    /**
     * The 3200x codes are final while their messages are not, and neither pair is put into
     * ERR_CODE_MAP, so callers must read SLT_CNAME_32001 or SLT_CNAME_32002 directly instead of
     * calling getErrDetail.
     */
    public static final String SLT_32001 = "SLT-32001";         //当前训练学时已经用完，自动退出训练
    public static String SLT_CNAME_32001 = "当前训练学时已经用完，自动退出训练";
    public static final String SLT_32002 = "SLT-32002";         //当前账户为空，自动退出训练
    public static String SLT_CNAME_32002 = "当前账户为空，自动退出训练";

    /******************方案类型*****************/
    public static final String XLC_BJ_TEST_KM2 = "BJ_TEST_KM2";              //北京测试科目二方案
    /**
     * Each scheme value is its field name without the XLC_ prefix, except XLC_JS_QH_XN_BYKM2,
     * whose value also drops JS_ and so equals "QH_XN_BYKM2"; comparisons must use the value.
     */
    public static final String XLC_BJ_TEST_KM3 = "BJ_TEST_KM3";              //北京测试科目三方案
    public static final String XLC_BJ_CP_JDFKCKM2 = "BJ_CP_JDFKCKM2";
    public static final String XLC_BJ_CP_JDFKM3 = "BJ_CP_JDFKM3";
    public static final String XLC_BJ_CPQ_JDFJX = "BJ_CPQ_JDFJX";
    public static final String XLC_QH_XN_BYKM3 = "QH_XN_BYKM3";
    public static final String XLC_JS_YZ_YQXLCKM2 = "JS_YZ_YQXLCKM2";
    public static final String XLC_JS_QH_XN_BYKM2 = "QH_XN_BYKM2";
    public static final String XLC_HN_ZZ_ZKDCXHYKM2 = "HN_ZZ_ZKDCXHYKM2";
    public static final String XLC_HN_ZZ_ZKDCXHYKM3 = "HN_ZZ_ZKDCXHYKM3";
    public static final String XLC_GX_QZ_LSCSKM3 = "GX_QZ_LSCSKM3";
    public static final String XLC_GX_QZ_LSCSKCKM3 = "GX_QZ_LSCSKCKM3";
    public static final String XLC_GX_QZ_LSCSKCKM2 = "GX_QZ_LSCSKCKM2";
    public static final String XLC_GX_QZ_QSJX = "GX_QZ_QSJX";
    public static final String XLC_QH_XN_BYXLCKM3 = "QH_XN_BYXLCKM3";
    public static final String XLC_QH_XN_RQKM3 = "QH_XN_RQKM3";
    public static final String XLC_QH_XN_WSKM3 = "QH_XN_WSKM3";
    public static final String XLC_GZ_BJ_QXHYJX = "GZ_BJ_QXHYJX";
    public static final String XLC_CQ_HC_JZJXKM2 = "CQ_HC_JZJXKM2";

    /******************训练项目*****************/
    public static final String B1_KM3_XMDM = "40100";           /* 上车准备 */
    /**
     * Item codes step by 100: item n has code 40000 + n × 100, so B2 is "40200" and B17 is
     * "41700"; the codes are Strings, so this arithmetic needs them parsed first.
     */
    public static final String B2_KM3_XMDM = "40200";           /* 起步 */
    public static final String B3_KM3_XMDM = "40300";           /* 直线行驶 */
    public static final String B4_KM3_XMDM = "40400";           /* 加减档位操作 */
    public static final String B5_KM3_XMDM = "40500";           /* 变更车道 */
    public static final String B6_KM3_XMDM = "40600";           /* 靠边停车 */
    public static final String B7_KM3_XMDM = "40700";           /* 直行通过路口 */
    public static final String B8_KM3_XMDM = "40800";           /* 路口左转弯 */
    public static final String B9_KM3_XMDM = "40900";           /* 路口右转弯 */
    public static final String B10_KM3_XMDM = "41000";          /* 通过人行横道线 */
    public static final String B11_KM3_XMDM = "41100";          /* 通过学校区域 */
    public static final String B12_KM3_XMDM = "41200";          /* 通过公共汽车站 */
    public static final String B13_KM3_XMDM = "41300";          /* 会车 */
    public static final String B14_KM3_XMDM = "41400";          /* 超车 */
    public static final String B15_KM3_XMDM = "41500";          /* 掉头 */
    public static final String B16_KM3_XMDM = "41600";          /* 夜间行驶 */
    public static final String B17_KM3_XMDM = "41700";          /* 模拟夜间灯光考试 */

    /******************项目类型*****************/
    public static final String B1_KM3_CNAME = "上车准备";           /* 上车准备 */
    /**
     * These names pair with the item codes above by index, so B10_KM3_CNAME names code "41000" and
     * B17_KM3_CNAME names "41700".
     */
    public static final String B2_KM3_CNAME = "起步";              /* 起步 */
    public static final String B3_KM3_CNAME = "直线行驶";           /* 直线行驶 */
    public static final String B4_KM3_CNAME = "加减档位操作";       /* 加减档位操作 */
    public static final String B5_KM3_CNAME = "变更车道";          /* 变更车道 */
    public static final String B6_KM3_CNAME = "靠边停车";          /* 靠边停车 */
    public static final String B7_KM3_CNAME = "直行通过路口";       /* 直行通过路口 */
    public static final String B8_KM3_CNAME = "路口左转弯";        /* 路口左转弯 */
    public static final String B9_KM3_CNAME = "路口右转弯";        /* 路口右转弯 */
    public static final String B10_KM3_CNAME = "通过人行横道线";    /* 通过人行横道线 */
    public static final String B11_KM3_CNAME = "通过学校区域";     /* 通过学校区域 */
    public static final String B12_KM3_CNAME = "通过公共汽车站";    /* 通过公共汽车站 */
    public static final String B13_KM3_CNAME = "会车";            /* 会车 */
    public static final String B14_KM3_CNAME = "超车";            /* 超车 */
    public static final String B15_KM3_CNAME = "掉头";            /* 掉头 */
    public static final String B16_KM3_CNAME = "夜间行驶";        /* 夜间行驶 */
    public static final String B17_KM3_CNAME = "模拟夜间灯光考试";  /* 模拟夜间灯光考试 */

    /******************声光控语音文件名称定义区*****************/
    public static final String XK_KF_JINGGAO = "kfjinggao.mp3";       //扣分警告
    /**
     * Wake-reply sounds are given as bare mp3 file names with no directory, so a caller must join
     * them to a base path before playing them.
     */
    public static final String XK_HX_HD_EN = "en.mp3";              //唤醒应答语音
    public static final String XK_HX_HD_EN2 = "en2.mp3";            //唤醒应答语音
    public static final String XK_HX_HD_WOZAI = "woZai.mp3";          //唤醒应答语音
    public static final String XK_HX_HD_WOZAITING = "woZaiTing.mp3";    //唤醒应答语音
    public static final String XK_HX_HD_XIAOKUZAINE = "xiaoKuZaiNe.mp3";  //唤醒应答语音
    public static final String AIUI_VOICE_JXJC = "AIUI_VOICE_JXJC";
    /**
     * Each brake audio file SCZT_x_YY pairs with the spoken text SCZT_x_YYNR that has the same
     * suffix; most suffixes also name a brake state code below, for example SCZT_CS "3" with
     * CSSC.mp3.
     */
    public static final String SCZT_WSC_YY = "SCYJC.mp3";        /* 刹车解除-未刹车 */
    public static final String SCZT_KJSCBS_YY = "SDZDSC.mp3";    /* 上电自动刹车 */
    public static final String SCZT_CS_YY = "CSSC.mp3";          /* 超速刹车 */
    public static final String SCZT_CSBTTYC_YY = "CSBTTYC.mp3";  /* 超声波探头异常 */
    public static final String SCZT_ZAW_YY = "ZAWSC.mp3";       /* 障碍物刹车 */
    public static final String SCZT_SDXHYC_YY = "SDXHYC.mp3";    /* 速度信号异常 */
    public static final String SCZT_XH_YY = "XHSC.mp3";          /* 熄火刹车 */
    public static final String SCZT_YCZL_APP_YY = "YCKZSC.mp3";  /* 远程控制刹车 */
    public static final String SCZT_YCZL_DZWL_YY = "DZWLSC.mp3"; /* 电子围栏刹车 */
    public static final String SCZT_WSC_YYNR = "刹车已解除";             /* 刹车解除-未刹车 */
    public static final String SCZT_KJSCBS_YYNR = "上电自动刹车";     /* 上电自动刹车 */
    public static final String SCZT_CS_YYNR = "超速刹车";           /* 超速刹车 */
    public static final String SCZT_CSBTTYC_YYNR = "注意，超声波探头异常";  /* 超声波探头异常 */
    public static final String SCZT_ZAW_YYNR = "障碍物刹车";        /* 障碍物刹车 */
    public static final String SCZT_SDXHYC_YYNR = "注意，速度信号异常"; /* 速度信号异常 */
    public static final String SCZT_XH_YYNR = "熄火刹车";            /* 熄火刹车 */
    public static final String SCZT_YCZL_APP_YYNR = "远程控制刹车";   /* 远程控制刹车 */
    public static final String SCZT_YCZL_DZWL_YYNR = "电子围栏刹车";  /* 电子围栏刹车 */

    /******************终端类型*****************/
    public static final String TERMINAL_TYPE_HD = "1";
    public static final String TERMINAL_TYPE_PHONE = "2";
    public static final String P_REGION_SHANXI = "100004";

    /**
     * Indexes of reserved fields 3 and 4 in the vehicle signal part ($CLXH) of a DWSJ line, ints
     * unlike most codes here, which are Strings; reserved field 3 carries the brake info.
     */
    public static final int CLXH_YLW3 = 36;
    public static final int CLXH_YLW4 = 37;

    public static final String DEFAULT_PWD = "8888";  //默认教练账号密码

    /**
     * The FZSCZL values run from 0 to 6 without gaps and are ints, so each can index a
     * seven-element array or serve as a switch case.
     */
    public static final int FZSCZL_BT = 0;
    public static final int FZSCZL_SCZT = 1;
    public static final int FZSCZL_SCDJS = 2;
    public static final int FZSCZL_IOZT = 3;
    public static final int FZSCZL_SDXH = 4;
    public static final int FZSCZL_CSBXH = 5;
    public static final int FZSCZL_CSBJCJL = 6;

    //语音播放模式
    public static final String YYBF_QBMS = "0";    //全部模式
    /**
     * Playback modes run "0" to "3"; YYBF_CJJX and YYBF_GJJX are "2" and "3", while JXJB_CJJX and
     * JXJB_GJJX at the end are "1" and "2", so values from the two sets cannot be compared with
     * each other directly.
     */
    public static final String YYBF_PPMS = "1";         //匹配模式
    public static final String YYBF_CJJX = "2";         //初级教学
    public static final String YYBF_GJJX = "3";   //高级教学

    //语音库
    public static final String YYLB_JXYY = "0";   //教学语音
    public static final String YYLB_KZZL = "1";    //控制指令

    //进度总成绩类型
    public static final String TRAIN_PRO_0 = "0";  //科目二动作要领进度
    /**
     * Progress kinds "0" to "5" belong to subject two and "6" to "8" to subject three, going by
     * their comments.
     */
    public static final String TRAIN_PRO_1 = "1";  //科目二分钟合格率进度
    public static final String TRAIN_PRO_2 = "2";  //科目二动作规定完成率进度
    public static final String TRAIN_PRO_3 = "3";  //科目二应领动作完成率进度
    public static final String TRAIN_PRO_4 = "4";  //科目二考号
    public static final String TRAIN_PRO_5 = "5";  //科目二规定完成率分列明细
    public static final String TRAIN_PRO_6 = "6";  //科目三动作要领进度
    public static final String TRAIN_PRO_7 = "7";  //科目三分钟合格率进度
    public static final String TRAIN_PRO_8 = "8";  //科目三标准动作完成率进度

    //刹车状态
    public static final String SCZT_CS = "3";        //超速
    /**
     * The brake-state values cover "0" to "7" but are declared out of order, so compare them by
     * value.
     */
    public static final String SCZT_WSC = "0";       //未刹车
    public static final String SCZT_KJSCBS = "1";    //上电自动刹车
    public static final String SCZT_ZAW = "4";       //障碍物刹车
    public static final String SCZT_YCZL_APP = "2";
    public static final String SCZT_YCZL_DZWL = "7";
    public static final String SCZT_XH = "5";
    public static final String SCZT_XHYC = "6";
    public static final String TEACH_VIDEOS = "tvideo";
    /**
     * The SFJF values "0" to "5" are declared out of order as well, so compare them by value.
     */
    public static final String SFJF_YFF_XSCZ = "1";
    public static final String SFJF_YFF_SMCZ = "4";
    public static final String SFJF_YFF_XXCZ = "3";
    public static final String SFJF_HFF = "2";
    public static final String SFJF_BJF = "0";
    public static final String SFJF_BJF_SMFC = "5";

    //训练类别、状态
    public static final String XL_ZT_KS = "1";    //开始训练
    /**
     * Training states hold "-1" to "4"; as Strings they must be compared with equals, and "-1" is
     * the only negative value.
     */
    public static final String XL_ZT_ZBKS = "0";  //准备开始
    public static final String XL_ZT_ZT = "2";    //暂停训练
    public static final String XL_ZT_JS = "4";    //结束训练
    public static final String XL_ZT_JZ = "-1";
    public static final String XL_ZT_ZBJS = "3";  //准备结束

    public static final String JXJB_CJJX = "1";
    public static final String JXJB_GJJX = "2";

}
