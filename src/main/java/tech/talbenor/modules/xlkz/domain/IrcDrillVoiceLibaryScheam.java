/*
 * A plain bean for one entry of a training voice library, in which yylx selects whether yysj is
 * spoken TTS text or an MP3 file name.
 */
package tech.talbenor.modules.xlkz.domain;

/**
 * 训练语音库中的一条语音
 */
public class IrcDrillVoiceLibaryScheam {
    private String yylx;    //语音类型：0 不播放，1 TTS文本，2 MP3文件
    private String yysj;    //语音数据：TTS文本或MP3文件名

    public String getYylx() {
        return yylx;
    }

    public void setYylx(String yylx) {
        this.yylx = yylx;
    }

    public String getYysj() {
        return yysj;
    }

    public void setYysj(String yysj) {
        this.yysj = yysj;
    }
}
