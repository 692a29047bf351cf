/*
 * Exercises LoginActivity under Robolectric against standIns.backend, whose recorded requests
 * (lastRequest) and issued codes the tests read back to confirm what the screen sent. openLogin
 * builds the activity and waits until its version check has reached the backend, so each test acts
 * only after that request. type fills a text field by view id. The tests cover code requests,
 * login with a code, automatic login from a saved loginCache, the update block for old versions
 * and MyUtils.compareAppVersion. One test points the app at its own HTTP server through the
 * talbenor.server system property and must set it back to standIns.httpPort before it ends.
 */
package tech.talbenor.talbenor4pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import tech.talbenor.AppTest;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;

public class LoginTest extends AppTest {

    private LoginActivity openLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waiting for the checkVersion request keeps later clicks and assertions from racing the
        // start-up version check, which can disable the login buttons.
        waitUntil("version check", 5000, () -> standIns.backend.lastRequest("checkVersion") != null);
        return login;
    }

    private void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    @Test
    public void startWithoutSavedLoginOpensLoginScreen() throws Exception {
        launch(MainiCoachPad.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainiCoachPad.class));
        waitForStart(LoginActivity.class, 5000);
    }

    @Test
    public void requestCodeSendsPhoneToServer() throws Exception {
        LoginActivity login = openLogin();
        // The number is typed with spaces, yet the request's sjh must equal PHONE, so the screen
        // has to turn the typed text into the plain number before sending.
        type(login, R.id.sjh, "138 0013 8001");
        login.findViewById(R.id.getYzm).performClick();
        waitUntil("sent toast", 5000, () -> "验证码发送成功".equals(latestToast()));
        assertEquals(PHONE, standIns.backend.lastRequest("getVerificationCode").get("sjh"));
    }

    @Test
    public void requestCodeRefusesBlankOrMalformedPhone() throws Exception {
        LoginActivity login = openLogin();
        // With the field still empty the first click must be refused with the [SLT-61008] toast;
        // the malformed "12345" then gets [SLT-61009], and neither click may reach the backend.
        login.findViewById(R.id.getYzm).performClick();
        waitUntil("blank phone toast", 5000, () -> latestToast() != null && latestToast().startsWith("[SLT-61008]"));
        type(login, R.id.sjh, "12345");
        login.findViewById(R.id.getYzm).performClick();
        waitUntil("malformed phone toast", 5000, () -> latestToast().startsWith("[SLT-61009]"));
        assertNull(standIns.backend.lastRequest("getVerificationCode"));
    }

    @Test
    public void replyWithoutSuccessFieldStillLetsTheCodeBeRequestedAgain() throws Exception {
        // Port 0 lets the system pick a free port; every path answers 200 with a JSON body that
        // has a msg but no success field.
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", ex -> {
            byte[] body = "{\"msg\":\"系统繁忙\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        odd.start();
        LoginActivity login = openLogin();
        // The property is changed only after openLogin, so the version check went to the usual
        // backend and only the code request goes to the odd server; the test relies on the app
        // reading the property on each request.
        System.setProperty("talbenor.server", "127.0.0.1:" + odd.getAddress().getPort());
        type(login, R.id.sjh, PHONE);
        login.findViewById(R.id.getYzm).performClick();
        waitUntil("failure toast", 5000, () -> "[SLT-61010]验证码发送失败".equals(latestToast()));
        odd.stop(0);
        // Pointing back at the usual backend and clicking again must succeed, which shows the
        // failed reply left the button usable.
        System.setProperty("talbenor.server", "127.0.0.1:" + standIns.httpPort);
        login.findViewById(R.id.getYzm).performClick();
        waitUntil("sent toast", 5000, () -> "验证码发送成功".equals(latestToast()));
    }

    @Test
    public void loginWithCodeSavesLoginAndOpensMainScreen() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.sjh, PHONE);
        login.findViewById(R.id.getYzm).performClick();
        // The code is read from the backend rather than guessed, so the login uses whatever code
        // it issued for PHONE.
        waitUntil("code sent", 5000, () -> standIns.backend.verificationCode(PHONE) != null);
        type(login, R.id.yzm, standIns.backend.verificationCode(PHONE));
        login.findViewById(R.id.loginBtn).performClick();
        waitForStart(MainiCoachPad.class, 5000);
        assertEquals(PHONE, SPUtil.getString(app, "sjh", ""));
        // A successful login must store both the number under sjh and a loginCache JSON whose
        // appToken is not blank.
        assertTrue(MyUtils.isNotBlank(JSONObject.parseObject(SPUtil.getString(app, "loginCache", "")).getString("appToken")));
    }

    @Test
    public void loginRefusesWrongOrBlankCode() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.sjh, PHONE);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil("blank code toast", 5000, () -> latestToast() != null && latestToast().startsWith("[SLT-61003]"));
        // A fresh login screen is opened for the wrong-code half, so its toasts come from a clean
        // activity.
        login = openLogin();
        type(login, R.id.sjh, PHONE);
        type(login, R.id.yzm, "000000");
        login.findViewById(R.id.loginBtn).performClick();
        // The wait needs both the subVcode request and a newer toast than the blank-code one,
        // proving the server's answer was handled; loginCache must then still be empty.
        waitUntil("server's refusal", 5000, () -> standIns.backend.lastRequest("subVcode") != null
                && !latestToast().startsWith("[SLT-61003]"));
        assertEquals("", SPUtil.getString(app, "loginCache", ""));
    }

    @Test
    public void savedLoginSignsInAutomatically() throws Exception {
        saveLogin();
        openLogin();
        waitForStart(MainiCoachPad.class, 5000);
        assertTrue(standIns.backend.lastRequest("autoLogin") != null);
    }

    @Test
    public void savedLoginTheServerNoLongerKnowsIsCleared() throws Exception {
        saveLogin();
        // The token saved by saveLogin is forgotten on the backend, so the saved login is stale
        // before the screen opens.
        standIns.backend.forgetToken(JSONObject.parseObject(SPUtil.getString(app, "loginCache", "")).getString("appToken"));
        openLogin();
        waitUntil("login cache cleared", 5000, () -> SPUtil.getString(app, "loginCache", "").isEmpty());
        // The stale login must be dropped without any autoLogin request being recorded.
        assertNull(standIns.backend.lastRequest("autoLogin"));
    }

    @Test
    public void olderVersionShowsUpdateAndBlocksLogin() throws Exception {
        // checkVersion will report 1.0.1 as the minimum version, which the test expects to be
        // above the app's own version.
        standIns.backend.setData("checkVersion", "minVersionUpdate", "1.0.1");
        LoginActivity login = openLogin();
        View update = login.findViewById(R.id.login_update_btn);
        waitUntil("update picture", 5000, () -> update.getVisibility() == View.VISIBLE && update.isEnabled());
        assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
        assertFalse(login.findViewById(R.id.getYzm).isEnabled());
        update.performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The update button opens padDownloadUrl in a browser, and that address must be served by
        // the local HTTP port.
        assertEquals(LoginActivity.padDownloadUrl, browser.getDataString());
        assertTrue(LoginActivity.padDownloadUrl.startsWith("http://127.0.0.1:" + standIns.httpPort + "/"));
    }

    @Test
    public void versionComparisonIsNumericPerPart() {
        // compareAppVersion is true when the first version is equal to or newer than the second,
        // part by part as numbers: 10 beats 9 in the third part although "10" sorts before "9" as
        // text, and "1.0" is older than "1.0.1" because the missing part counts as lower.
        assertTrue(MyUtils.compareAppVersion("1.0.0", "1.0.0"));
        assertTrue(MyUtils.compareAppVersion("1.0.10", "1.0.9"));
        assertFalse(MyUtils.compareAppVersion("1.0.9", "1.0.10"));
        assertFalse(MyUtils.compareAppVersion("1.0", "1.0.1"));
    }
}
