/*
 * Installs a process-wide uncaught-exception handler that builds a crash report and emails it,
 * then passes each crash on to the handler that was installed before it. The report combines the
 * throwable's stack trace with the app version and with device details read from shared
 * preferences. Construction records the old default handler and replaces it, and init keeps one
 * shared instance so that repeated calls through it install the handler only once. The report is
 * built and sent on a pool thread while the crashing thread blocks for up to 30 seconds. A
 * time-named text file under the app root directory is written only when no email went out.
 */
package tech.talbenor.farmework.logutils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tech.talbenor.farmework.utils.EmailUtils;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.ThreadPoolUtil;

/**
 * 用来记录程序崩溃异常日志，并发送崩溃邮件
 */

public class CrashSaver {

    /**
     * Set only by init; once it is non-null, later init calls do nothing.
     */
    public static CrashSaver crashSaver;
    private Context mContext;
    /**
     * The default handler found at construction; every crash is forwarded to it after the report
     * step, so the crash still reaches whatever handled it before.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    public CrashSaver(Context mContext) {
        this.mContext = mContext;
        // Must be read before the next line replaces the default, otherwise the new handler would
        // forward crashes to itself.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                saveLog(throwable);  //先自己保存下来
                // saveLog returns only after the save and emails have finished (or after 30 s), so
                // the process ends after them.
                mUncaughtExceptionHandler.uncaughtException(thread, throwable);  //将这个事件抛出
            }
        });
    }

    /**
     * Runs on a pool thread and waits for it. The email is tried first; the log file is written
     * only when a step fails or no send succeeds.
     */
    private void saveLog(final Throwable throwable) {
        // The Future lets the crashing thread wait below while the work runs on the shared pool.
        Future<?> saving = ThreadPoolUtil.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Formatted before the try so the finally block can still use it for the file name
                // when report building throws.
                String date = sdf.format(new Date());
                StringBuilder sb = new StringBuilder();
                // Declared outside the try so the finally block can decide whether to write the
                // file.
                boolean isSendEmailSuccess = false;
                try {
                    // An empty stack trace gives null.
                    StackTraceElement stackTraceElement = throwable.getStackTrace().length > 0 ? throwable.getStackTrace()[0] : null;
                    // Fallback value kept when the version lookup throws.
                    String versionName = "1.0.0";
                    try {
                        versionName = MyUtils.getAppVersionName(mContext);   //获取版本名称
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String account = SPUtil.getString(mContext, "sjh", "");
                    String bindDeviceStr = SPUtil.getString(mContext, "bindDecive", "");
                    // Dash placeholders remain when no bound-device JSON is stored; if the JSON
                    // lacks a key, getString gives null and the report shows the text null.
                    String serialNumber = "--";
                    String sb_kcjc = "--";
                    String plateNumber = "--";
                    if (MyUtils.isNotBlank(bindDeviceStr)) {
                        JSONObject jb = JSONObject.parseObject(bindDeviceStr);
                        serialNumber = jb.getString("czzdsbsbm");
                        sb_kcjc = jb.getString("kcjc");
                        plateNumber = jb.getString("hphm");
                    }

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Auto-flush pushes each println inside printStackTrace into the byte buffer,
                    // so toString below sees the whole trace.
                    PrintWriter pWriter = new PrintWriter(out, true);
                    throwable.printStackTrace(pWriter);
                    String error = out.toString();

                    sb.append("系统崩溃时间[" + date + "]   ");
                    sb.append("APP版本号[" + versionName + "]   ");
                    sb.append("考场名称[" + sb_kcjc + "]   ");
                    sb.append("车载终端识别码[" + serialNumber + "]   ");
                    sb.append("终端登录手机号[" + account + "]   ");
                    sb.append("考车号牌[" + plateNumber + "]");
                    sb.append("\n");
                    sb.append("异常信息:  ");
                    sb.append("\n");
                    sb.append(error);
                    out.close();

                    MyUtils.print(sb.toString());
                    // 发送崩溃邮件到邮箱里。
                    try {
                        String emailAddrs = "dev1@mail.example,dev2@mail.example,dev3@mail.example,dev4@mail.example,dev5@mail.example";
                        // Each comma-separated address gets its own send attempt with the same
                        // subject and body.
                        String[] emailAddrsArray = emailAddrs.split(",");
                        // A failed address does not stop the others; one delivered mail counts as sent.
                        for (String addr : emailAddrsArray) {
                            try {
                                EmailUtils.sendEmail(addr, "小酷云驾考HD2.0崩溃日志", sb.toString());
                                isSendEmailSuccess = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning here still runs the finally block, which then skips the file
                    // because the flag is true.
                    if (isSendEmailSuccess) {
                        return;
                    }
                } catch (Exception e) {
                    // Any failure while building the report lands here, and sb may hold only part
                    // of it; the finally block then writes whatever was appended.
                    e.printStackTrace();
                } finally {
                    //邮件未发送成功时保存系统崩溃日志
                    if (!isSendEmailSuccess) {
                        // The file name is the crash time to the second; two crashes in the same
                        // second are appended to one file.
                        File file = new File(MyUtils.getRootDir(mContext) + File.separator + "talbeNorLog" + File.separator + date + ".txt");
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        try {
                            // Append mode keeps any earlier content of a file with the same name,
                            // and the added newline separates the entries.
                            FileWriter writer = new FileWriter(file, true);
                            writer.write(sb.append("\n").toString());
                            writer.flush();
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        try {
            // 最多等待30秒，邮件服务器无响应时崩溃仍会交给系统处理
            saving.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first call creates the instance and installs the handler; the Context passed here
     * is kept for the preference, version and directory lookups made at crash time.
     */
    public static void init(Context context) {
        if (crashSaver == null) {
            crashSaver = new CrashSaver(context);
        }
    }

}
