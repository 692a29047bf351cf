/*
 * Carries one vehicle heartbeat message: plate, terminal code, current state, training site,
 * serial number, charging mode, remaining time, current item and timing strings, plus an error
 * code and its details. Every member is a field with a plain getter and setter; nothing is
 * checked, converted or derived, so any text set is returned unchanged. Unlike DrillProcVO it does
 * not implement Serializable. Codes such as state, charging mode and reversing direction are kept
 * as text, so a reader must compare them as strings.
 */
package tech.talbenor.modules.xlkz.domain;

public class VehHearbeatVO {
    private String hphm;//号牌号码
    private String czzdsbsbm;//车载终端识别码
    private String head;
    private String hostAddr;
    private String pid;
    /**
     * currTime is a free-form string; no format is enforced here, so producer and consumer must
     * agree on it, and the same holds for startTime and xlkssj.
     */
    private String currTime;
    /**
     * dqzt holds the state as the text "1" to "4" from its comment; nothing here rejects other
     * values, so "5" or "" would be stored as given.
     */
    private String dqzt;// 当前状态：1、未准备、2、空闲(准备就绪)、3、考试中、4、考试结束
    private String kchp;// 考场画皮
    private String appToken;//APP校验token
    private String xlcdddh; //训练场地代号
    private String lsh;//流水号
    private String sjh;//手机号
    /**
     * errCode and errDetails are independent fields; setting one does not clear or fill the other,
     * so a stale detail can remain beside a new code.
     */
    private String errCode; //错误码
    private String errDetails; //错误信息
    /**
     * 收费模式：1:计次收费，2：计时收费
     */
    private String jfms;
    /**
     * 是否减分，0：否，1：是
     */
    private String sfjf;
    /**
     * 当前剩余训练时间，用于计时训练
     */
    private Integer dqsyxlsj;

    /**
     * 当前行驶到的子项，用于行驶记录的视频管理
     */
    private String currItem;

    /**
     * 心跳时间
     */
    private String startTime;

    /**
     * 倒车方向，1：直角，2:侧方
     */
    private String zlc;
    /**
     * 教练端口
     */
    private String jsd;
    /**
     * 训练开始时间
     */
    private String xlkssj;
    /**
     * 车辆方向
     */
    private String clfx;
    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getHostAddr() {
        return hostAddr;
    }

    public void setHostAddr(String hostAddr) {
        this.hostAddr = hostAddr;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCurrTime() {
        return currTime;
    }

    public void setCurrTime(String currTime) {
        this.currTime = currTime;
    }

    public String getCzzdsbsbm() {
        return czzdsbsbm;
    }

    public void setCzzdsbsbm(String czzdsbsbm) {
        this.czzdsbsbm = czzdsbsbm;
    }

    public String getDqzt() {
        return dqzt;
    }

    public void setDqzt(String dqzt) {
        this.dqzt = dqzt;
    }

    public String getKchp() {
        return kchp;
    }

    public void setKchp(String kchp) {
        this.kchp = kchp;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getXlcdddh() {
        return xlcdddh;
    }

    public void setXlcdddh(String xlcdddh) {
        this.xlcdddh = xlcdddh;
    }

    public String getLsh() {
        return lsh;
    }

    public void setLsh(String lsh) {
        this.lsh = lsh;
    }

    public String getSjh() {
        return sjh;
    }

    public void setSjh(String sjh) {
        this.sjh = sjh;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrDetails() {
        return errDetails;
    }

    public void setErrDetails(String errDetails) {
        this.errDetails = errDetails;
    }

    /**
     * jfms is text "1" for per-count or "2" for timed charging; dqsyxlsj is the value that matters
     * in the timed case.
     */
    public String getJfms() {
        return jfms;
    }

    public void setJfms(String jfms) {
        this.jfms = jfms;
    }

    public String getSfjf() {
        return sfjf;
    }

    public void setSfjf(String sfjf) {
        this.sfjf = sfjf;
    }

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    /**
     * Returns the boxed remaining training time, which is null until set, so timed-training code
     * must check for null before doing arithmetic.
     */
    public Integer getDqsyxlsj() {
        return dqsyxlsj;
    }

    public void setDqsyxlsj(Integer dqsyxlsj) {
        this.dqsyxlsj = dqsyxlsj;
    }

    public String getCurrItem() {
        return currItem;
    }

    public void setCurrItem(String currItem) {
        this.currItem = currItem;
    }

    /**
     * Per its field comment this is the heartbeat time, kept apart from currTime and from xlkssj,
     * the training start time.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * zlc is "1" for right-angle or "2" for side reversing, as text.
     */
    public String getZlc() {
        return zlc;
    }

    public void setZlc(String zlc) {
        this.zlc = zlc;
    }

    public String getJsd() {
        return jsd;
    }

    public void setJsd(String jsd) {
        this.jsd = jsd;
    }

    public String getXlkssj() {
        return xlkssj;
    }

    public void setXlkssj(String xlkssj) {
        this.xlkssj = xlkssj;
    }

    public String getClfx() {
        return clfx;
    }

    public void setClfx(String clfx) {
        this.clfx = clfx;
    }
}
