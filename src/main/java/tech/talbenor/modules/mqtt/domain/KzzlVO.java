/*
 * Plain mutable holder for one control instruction: a send type, a string of concatenated device
 * codes, an instruction type and the instruction content, all strings set and read through paired
 * accessors with no checks.
 */
package tech.talbenor.modules.mqtt.domain;

public class KzzlVO {
    private String  fslx;     // 值为1 发送板子IP
    private String  sbbms;    //总的设备编码字符串拼接


    private String zllx;    //指令类型,如类型为GetRecorderStatus 获取全部发送请求获取权限
    private String xxnr;     //控制指令内容,字符串

    /**
     * Leaves every field null until its setter is called.
     */
    public KzzlVO() {

    }

    public String getFslx() {
        return fslx;
    }

    public void setFslx(String fslx) {
        this.fslx = fslx;
    }

    public String getZllx() {
        return zllx;
    }

    public void setZllx(String zllx) {
        this.zllx = zllx;
    }

    public String getXxnr() {
        return xxnr;
    }

    public void setXxnr(String xxnr) {
        this.xxnr = xxnr;
    }


    public String getSbbms() {
        return sbbms;
    }

    public void setSbbms(String sbbms) {
        this.sbbms = sbbms;
    }
}
