// Stand-in of the backend the app reaches over HTTP: the sign-in service (/icoachpad/appauth, /pad, /init),
// the training server that commands the judging system and the cars (/icoachpad/appTrainManage, /xlzd),
// the billing service (/pay/...) and the download host (/files/<name>, served from stubs/files).
// Its data comes from stubs/servers/backend.json; its state lives in memory. While a drill it started runs,
// it also stands in for the judging system: HeartbeatMessage_<czzdsbsbm> about every second until stopDrill.
// Tests change its state only through the public methods at the end.
package tech.talbenor.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public class Backend implements HttpHandler {
    private static final String SIGNED_OUT = "登录已失效，请重新登录";

    public final int port;
    private final int mqttPort;
    private final JSONObject data;
    private final File files;
    private final BiConsumer<String, String> publish;
    private final HttpServer server;
    private final ScheduledExecutorService judge = Executors.newSingleThreadScheduledExecutor();
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();      // phone -> verification code
    private final Map<String, String> tokens = new HashMap<>();     // appToken -> phone
    private final Map<String, Map<String, String>> requests = new HashMap<>(); // endpoint -> last parameters
    private final Map<String, Map<String, String>> drills = new HashMap<>();   // device code -> startDrill parameters
    private final Map<String, String> startCodes = new HashMap<>(); // device code -> sjfcm
    private final Map<String, String> scans = new HashMap<>();      // device code -> openId
    private final Map<String, int[]> credit = new HashMap<>();      // xlcdddh -> {runs, hours}
    private final Set<String> orders = new HashSet<>();
    private final Set<String> paid = new HashSet<>();               // device codes (bill) and order ids

    Backend(File stubs, int mqttPort, BiConsumer<String, String> publish) throws IOException {
        this.mqttPort = mqttPort;
        this.publish = publish;
        data = JSON.parseObject(new String(Files.readAllBytes(new File(stubs, "servers/backend.json").toPath()), StandardCharsets.UTF_8));
        files = new File(stubs, "files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        port = server.getAddress().getPort();
        judge.scheduleAtFixedRate(this::heartbeats, 1, 1, TimeUnit.SECONDS);
    }

    void stop() {
        judge.shutdownNow();
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        if (path.startsWith("/files/")) {
            File f = new File(files, path.substring(7));
            body = f.isFile() && files.equals(f.getParentFile()) ? Files.readAllBytes(f.toPath()) : new byte[0];
            status = body.length > 0 ? 200 : 404;
        } else {
            Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            Map<String, String> p = new LinkedHashMap<>();
            for (String kv : (in.hasNext() ? in.next() : "").split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            JSONObject reply;
            synchronized (this) {
                requests.put(path.substring(path.lastIndexOf('/') + 1), p);
                reply = answer(path, p);
            }
            if (reply == null) {
                status = 404;
                reply = fail("no such endpoint: " + path);
            }
            body = reply.toJSONString().replace("{base}", "http://127.0.0.1:" + port)
                    .replace("{mqtt}", String.valueOf(mqttPort)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) {
        String token = p.get("appToken");
        boolean signedIn = token != null && tokens.containsKey(token);
        String code = p.containsKey("sbsbm") ? p.get("sbsbm") : p.get("czzdsbsbm");
        JSONObject raw = data.getJSONObject("vehicles").getJSONObject(code == null ? "" : code);
        JSONObject veh = raw == null ? null : new JSONObject().fluentPutAll(data.getJSONObject("common")).fluentPutAll(raw);
        JSONObject deny = !signedIn ? fail(SIGNED_OUT) : veh == null ? fail("设备识别码[" + code + "]不存在") : null;
        switch (path) {
            case "/icoachpad/appauth/getVerificationCode": {
                String sjh = p.get("sjh");
                if (!data.getJSONArray("phones").contains(sjh)) return fail("手机号未注册");
                codes.put(sjh, String.format("%06d", random.nextInt(1000000)));
                System.out.println("[backend stand-in] verification code for " + sjh + ": " + codes.get(sjh));
                return ok("验证码已发送");
            }
            case "/icoachpad/appauth/subVcode": {
                String sjh = p.get("sjh"), vcode = codes.get(sjh);
                if (vcode == null || !vcode.equals(p.get("vcode"))) return fail("验证码错误");
                codes.remove(sjh);
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, sjh);
                return ok("登录成功").fluentPut("appToken", t).fluentPut("sjh", sjh);
            }
            case "/icoachpad/appauth/verifyUserStatus":
            case "/icoachpad/appauth/autoLogin":
                return signedIn ? ok("登录有效") : fail(SIGNED_OUT);
            case "/icoachpad/appauth/logOut":
                return signedIn && tokens.remove(token) != null ? ok("注销成功") : fail(SIGNED_OUT);
            case "/icoachpad/pad/checkVersion":
            case "/icoachpad/pad/checkTestVersion":
            case "/icoachpad/init/initApp":
                return ok("").fluentPutAll(data.getJSONObject(path.substring(path.lastIndexOf('/') + 1)));
            case "/icoachpad/xlzd/subAiuiCont":
                return veh == null ? fail("设备识别码[" + code + "]不存在") : ok("已接收");
            case "/pay/payrecord/getAccountInformation": {
                if (!signedIn) return fail(SIGNED_OUT);
                int[] c = credit.containsKey(p.get("xlcdddh")) ? credit.get(p.get("xlcdddh")) : new int[2];
                return ok("").fluentPut("data", new JSONObject().fluentPut("dqsyxlcs", c[0]).fluentPut("dqsyxlsj", c[1]));
            }
            case "/pay/payrecord/checkOrderStatus": {
                String spddh = p.get("spddh");
                if (!signedIn || !orders.contains(spddh)) return fail(signedIn ? "订单不存在" : SIGNED_OUT);
                return ok("").fluentPut("paystate", paid.contains(spddh));
            }
            case "/icoachpad/appTrainManage/sendDeviceCode":
                if (deny != null) return deny;
                return veh.fluentPut("success", true).fluentPut("msg", "绑定成功").fluentPut("czzdsbsbm", code);
            case "/icoachpad/appTrainManage/switchTestRoom": {
                String to = p.get("xlcdddh");
                if (deny != null) return deny;
                if (!veh.getString("hphm").equals(p.get("kchp"))) return fail("号牌号码与车载终端不符");
                if (drills.containsKey(code)) return fail("车辆训练中，不能切换场地");
                if (veh.getString("xlcdddh").equals(to)) return ok("切换成功");
                JSONArray others = raw.getJSONArray("glxlc");
                for (int i = 0; i < others.size(); i++) {
                    JSONObject g = others.getJSONObject(i);
                    if (!g.getString("xlcdddh").equals(to)) continue;
                    others.set(i, new JSONObject().fluentPut("xlcdddh", raw.getString("xlcdddh")).fluentPut("jxjc", raw.getString("kcjc")));
                    raw.fluentPut("xlcdddh", to).put("kcjc", g.getString("jxjc"));
                    return ok("切换成功");
                }
                return fail("训练场地[" + to + "]不属于该车辆");
            }
            case "/icoachpad/appTrainManage/startDrill": {
                if (deny != null) return refuse(null, deny.getString("msg"));
                boolean planKnown = false;
                for (Object fa : veh.getJSONArray("xlfas")) planKnown |= ((JSONObject) fa).getString("xlfadh").equals(p.get("xlfadh"));
                String sfsf = veh.getString("sfsf");
                if (!veh.getString("xlcdddh").equals(p.get("xlcdddh"))) return refuse(null, "车辆不在该训练场地");
                if (drills.containsKey(code)) return refuse("SLT-20004", "此车已在训练中");
                if (!planKnown) return refuse("SLT-20001", "训练项目为空");
                if (!"4".equals(p.get("dqRTk")) || blank(p.get("dqzbX")) || blank(p.get("dqzbY"))) return refuse("SLT-20003", "定位数据缺少必要参数");
                if ("3".equals(sfsf) && (blank(p.get("sjfcm")) || !p.get("sjfcm").equals(startCodes.get(code)))) return refuse(null, "发车码无效");
                if ("5".equals(sfsf) && blank(p.get("yhwxdh"))) return refuse(null, "请先扫码");
                Map<String, String> drill = new HashMap<>(p);
                drill.put("xlkssj", String.valueOf(System.currentTimeMillis()));
                drill.put("sjh", tokens.get(token));
                drills.put(code, drill);
                return ok("发车成功").fluentPut("yhzh", new JSONObject().fluentPut("sjh", tokens.get(token)));
            }
            case "/icoachpad/appTrainManage/stopDrill":
                if (deny != null) return deny;
                return drills.remove(code) != null ? ok("结束训练成功") : fail("当前车辆未在训练中");
            case "/icoachpad/appTrainManage/manuallyTriggeredProject":
            case "/icoachpad/appTrainManage/manuallyTriggeredMndg":
                return deny != null ? deny : ok("已接收");
            case "/icoachpad/pad/getStartQRcode":
                return deny != null ? deny : ok("").fluentPut("qrStr", "{base}/scan/" + code);
            case "/icoachpad/pad/checkScanCodeStart": {
                if (deny != null) return deny;
                String openId = scans.remove(code);
                return openId == null ? fail("等待学员扫码") : ok("").fluentPut("openId", openId);
            }
            case "/pay/payrecord/unpaidPayment":
                return deny != null ? deny : ok("").fluentPut("paystate", !paid.contains(code));
            case "/pay/appPay/subWxGoodOrder": {
                if (deny != null) return deny;
                JSONObject bill = data.getJSONObject("bill");
                String xlzsc = bill.getString("xlzsc"), zfzje = bill.getString("zfzje");
                if (p.containsKey("tcid")) {
                    JSONObject tc = null;
                    for (Object o : veh.getJSONArray("tcs")) if (((JSONObject) o).getString("rid").equals(p.get("tcid"))) tc = (JSONObject) o;
                    if (tc == null) return fail("套餐不存在");
                    xlzsc = tc.getString("tcczs");
                    zfzje = tc.getString("sfje");
                }
                String spddh = "SP" + (orders.size() + 1);
                orders.add(spddh);
                return ok("").fluentPut("spddh", spddh).fluentPut("code_url", "{base}/pay/qr/" + spddh)
                        .fluentPut("xlzsc", xlzsc).fluentPut("zfzje", zfzje);
            }
            default:
                return null;
        }
    }

    private void heartbeats() {
        List<JSONObject> beats = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<String, Map<String, String>> d : drills.entrySet()) {
                Map<String, String> p = d.getValue();
                long start = Long.parseLong(p.get("xlkssj"));
                beats.add(new JSONObject().fluentPut("errCode", "0").fluentPut("czzdsbsbm", d.getKey())
                        .fluentPut("hphm", p.get("hphm")).fluentPut("xlcdddh", p.get("xlcdddh")).fluentPut("sjh", p.get("sjh"))
                        .fluentPut("dqzt", "3").fluentPut("clfx", "前进").fluentPut("zlc", String.valueOf((now - start) / 500.0))
                        .fluentPut("xlkssj", String.valueOf(start)).fluentPut("currTime", String.valueOf(now)));
            }
        }
        try {
            for (JSONObject b : beats) publish.accept("HeartbeatMessage_" + b.getString("czzdsbsbm"), b.toJSONString());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject ok(String msg) {
        return new JSONObject().fluentPut("success", true).fluentPut("msg", msg);
    }

    private static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("success", false).fluentPut("msg", msg);
    }

    private static JSONObject refuse(String errCode, String msg) {
        return fail(msg).fluentPut("failMsg", msg).fluentPut("errCode", errCode);
    }

    // ---- for tests ----

    /** Parameters of the last request to an endpoint, named by the last part of its path ("startDrill"); null if none. */
    public synchronized Map<String, String> lastRequest(String endpoint) {
        return requests.get(endpoint);
    }

    /** The code getVerificationCode last made for a phone (the one printed on stdout). */
    public synchronized String verificationCode(String sjh) {
        return codes.get(sjh);
    }

    public synchronized void forgetToken(String appToken) {
        tokens.remove(appToken);
    }

    /** Changes a vehicle's field (sfsf, ycsc, zsjl, jfms, xlqfyz, ...) for later replies. */
    public synchronized void setVehicle(String code, String key, Object value) {
        data.getJSONObject("vehicles").getJSONObject(code).put(key, value);
    }

    /** Changes a field of checkVersion, checkTestVersion, initApp or bill. */
    public synchronized void setData(String section, String key, Object value) {
        data.getJSONObject(section).put(key, value);
    }

    /** Marks paid either a vehicle's deferred bill (device code) or an order (spddh). */
    public synchronized void markPaid(String codeOrSpddh) {
        paid.add(codeOrSpddh);
    }

    public synchronized void addCredit(String xlcdddh, int runs, int hours) {
        int[] c = credit.containsKey(xlcdddh) ? credit.get(xlcdddh) : new int[2];
        c[0] += runs;
        c[1] += hours;
        credit.put(xlcdddh, c);
    }

    public synchronized void registerStartCode(String code, String sjfcm) {
        startCodes.put(code, sjfcm);
    }

    public synchronized void markScanned(String code, String openId) {
        scans.put(code, openId);
    }
}
