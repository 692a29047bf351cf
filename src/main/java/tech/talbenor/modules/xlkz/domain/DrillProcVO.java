/*
 * Holds one training or exam process record: vehicle, terminal, serial number, item code, examiner
 * details, deduction codes, pass flag, spoken text, record time, control command and score. Every
 * field is reached only through a plain getter and setter pair, with no validation, defaults or
 * derived values. It keeps no shared state and needs no call order; any field may stay null until
 * set, except sfhg, which reads false.
 */
package tech.talbenor.modules.xlkz.domain;

import java.io.Serializable;
import java.util.Date;

public class DrillProcVO  implements Serializable {
    /**
     * Java serialization compares this fixed id when reading a stored instance, so changing a
     * field's type without changing the id makes stored copies fail or load wrong.
     */
    private static final long serialVersionUID = 1L;
    private String hphm; //号牌号码
    private String czzdsbsbm; //车载终端识别码
    private String lsh;//考试流水号
    private String xmdm; //项目代码
    private String gcxxlb; //过程信息列表
    private String kfdm;//考官代码
    private String kfz; //考官名字
    private String kfzdm;//考官证件号
    private String kfppzy; //考官佩戴摄像仪编号
    private String kftpid; //考官圖片ID
    private String ykxmdm; //右扣项目代码
    private String wkxmdm; //左扣项目代码
    /**
     * sfhg is a primitive, so a record that never had it set reads as false (not qualified)
     * instead of null, unlike every other field.
     */
    private boolean sfhg; //是否合格
    private String yynr; //用语内容
    /**
     * jlsj is stored and returned as the same Date reference, so a caller that mutates the Date
     * after setJlsj also changes this record.
     */
    private Date jlsj;//记录时间
    /**
     * 控制指令
     */
    private String ctrlCmdContent;

    private String td;//tuodan_zhendong

    private String jslb; //驾驶类型
    /**
     * xmnkf is an Integer, so it is null when no deduction was set; unboxing it to int without a
     * null check throws.
     */
    private Integer xmnkf; // 扣分分数
    private String xyxmtd;


    public String getXyxmtd() {
        return xyxmtd;
    }

    public void setXyxmtd(String xyxmtd) {
        this.xyxmtd = xyxmtd;
    }

    public Date getJlsj() {
        return jlsj;
    }

    public void setJlsj(Date jlsj) {
        this.jlsj = jlsj;
    }

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getCzzdsbsbm() {
        return czzdsbsbm;
    }

    public void setCzzdsbsbm(String czzdsbsbm) {
        this.czzdsbsbm = czzdsbsbm;
    }

    public String getLsh() {
        return lsh;
    }

    public void setLsh(String lsh) {
        this.lsh = lsh;
    }

    public String getXmdm() {
        return xmdm;
    }

    public void setXmdm(String xmdm) {
        this.xmdm = xmdm;
    }

    public String getGcxxlb() {
        return gcxxlb;
    }

    public void setGcxxlb(String gcxxlb) {
        this.gcxxlb = gcxxlb;
    }

    public String getKfdm() {
        return kfdm;
    }

    public void setKfdm(String kfdm) {
        this.kfdm = kfdm;
    }

    public String getKfz() {
        return kfz;
    }

    public void setKfz(String kfz) {
        this.kfz = kfz;
    }

    public String getKfzdm() {
        return kfzdm;
    }

    public void setKfzdm(String kfzdm) {
        this.kfzdm = kfzdm;
    }

    public String getKfppzy() {
        return kfppzy;
    }

    public void setKfppzy(String kfppzy) {
        this.kfppzy = kfppzy;
    }

    public String getYkxmdm() {
        return ykxmdm;
    }

    public void setYkxmdm(String ykxmdm) {
        this.ykxmdm = ykxmdm;
    }

    public String getWkxmdm() {
        return wkxmdm;
    }

    public void setWkxmdm(String wkxmdm) {
        this.wkxmdm = wkxmdm;
    }

    /**
     * Boolean getter uses the is-prefix, so bean-style mappers see the property as sfhg.
     */
    public boolean isSfhg() {
        return sfhg;
    }

    public void setSfhg(boolean sfhg) {
        this.sfhg = sfhg;
    }

    public String getKftpid() {
        return kftpid;
    }

    public void setKftpid(String kftpid) {
        this.kftpid = kftpid;
    }

    public String getYynr() {
        return yynr;
    }

    public void setYynr(String yynr) {
        this.yynr = yynr;
    }

    public String getJslb() {
        return jslb;
    }

    public void setJslb(String jslb) {
        this.jslb = jslb;
    }

    public Integer getXmnkf() {
        return xmnkf;
    }

    public void setXmnkf(Integer xmnkf) {
        this.xmnkf = xmnkf;
    }

    public String getCtrlCmdContent() {
        return ctrlCmdContent;
    }

    public void setCtrlCmdContent(String ctrlCmdContent) {
        this.ctrlCmdContent = ctrlCmdContent;
    }

    public String getTd() {
        return td;
    }

    public void setTd(String td) {
        this.td = td;
    }
}
