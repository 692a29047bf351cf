/*
 * Shows the full-screen login page and hands its buttons to LoginServer for signing in and
 * requesting a verification code. A third button opens padDownloadUrl in the browser. The version
 * check starts as soon as the page is created.
 */
package tech.talbenor.talbenor4pad;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.modules.customview.CustomeToast;
import tech.talbenor.modules.login.LoginServer;

/**
 * 登录页面
 */
public class LoginActivity extends AppCompatActivity {

    public static boolean flg = false;
    public static String padDownloadUrl;
    public CustomeToast toast;
    private LoginServer loginServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView and throws
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login);
        toast = new CustomeToast(this);
        loginServer = new LoginServer(this);
        ((TextView) findViewById(R.id.login_version)).setText("HD版本:" + MyUtils.getAppVersionName(this));
        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginServer.login();
            }
        });
        findViewById(R.id.getYzm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginServer.getYzm();
            }
        });
        findViewById(R.id.login_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // padDownloadUrl is static and read at tap time, so the button opens whatever
                // value was set before the tap.
                MyUtils.openBrowser(LoginActivity.this, padDownloadUrl);
            }
        });
        loginServer.checkPadVersion();
    }
}
