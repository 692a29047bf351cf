/*
 * Holds a bound device number, used to look up its training car, together with a jxjc string; the
 * no-argument constructor leaves both null, the other sets both at once.
 */
package tech.talbenor.modules.set;

/**设备号码  训练场
 */
public class XlcVO {
    private String xlcdddh;      //训练车绑定设备号,根据该号码查询绑定训练车数据
    private String jxjc;

    public XlcVO(){

    }
    public XlcVO(String xlcdddh,String jxjc){
        this.xlcdddh= xlcdddh;
        this.jxjc  = jxjc;
    }
    public String getXlcdddh() {
        return xlcdddh;
    }

    public void setXlcdddh(String xlcdddh) {
        this.xlcdddh = xlcdddh;
    }

    public String getJxjc() {
        return jxjc;
    }

    public void setJxjc(String jxjc) {
        this.jxjc = jxjc;
    }
}
