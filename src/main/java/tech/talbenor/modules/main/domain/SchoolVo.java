/*
 * Holds two strings, xlcdddh and jxjc, set in the constructor and changeable through setters.
 */
package tech.talbenor.modules.main.domain;

public class SchoolVo {

    private String xlcdddh;
    private String jxjc;

    public SchoolVo(String xlcdddh, String jxjc) {
        this.xlcdddh = xlcdddh;
        this.jxjc = jxjc;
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

    /**
     * Returns only xlcdddh, so wherever this object is turned into text, jxjc does not appear.
     */
    @Override
    public String toString() {
        return xlcdddh;
    }
}
