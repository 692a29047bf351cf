// Stand-in for the tablet that hosts the app (Robolectric is the Android host here): starts the stand-ins,
// launches MainiCoachPad as Android's launcher does, lets the app's own start-up run, follows the activities
// it opens, prints what the app showed and said (toasts, speech lines, the console) and writes a PNG of the
// last screen to target/screen.png. Run by the README's start command; the tests do not run it.
package tech.talbenor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tts.client.SpeechSynthesizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainiCoachPad.class);
            Activity activity = show(intent);
            TextView console = activity.findViewById(R.id.zdxxView);
            // Follows at most three activities the app opens by itself; any opened after those are
            // not shown.
            for (int i = 0; i < 3; i++) {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                System.out.println("[app opens] " + next.getComponent().getShortClassName());
                activity = show(next);
            }
            if (console != null) {
                System.out.println("[console]\n" + console.getText());
            }
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                System.out.println("[toast] " + toastText(toast));
            }
            System.out.println("[spoken] " + SpeechSynthesizer.SPOKEN);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[screen] target/screen.png (" + activity.getClass().getSimpleName() + ")");
        } finally {
            standIns.stop();
        }
    }

    /** The text of a toast, plain or with the app's own view. */
    public static String toastText(Toast toast) {
        View view = toast.getView();
        if (view == null) {
            return String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        TextView text = view.findViewById(R.id.tip_text);
        return String.valueOf((text != null ? text : (TextView) view.findViewById(android.R.id.message)).getText());
    }

    /** Starts the activity, gives it the focus and lets it run for a few seconds. */
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        // 80 rounds of 50 ms give each activity about four seconds, with the main looper drained
        // every round.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }
}
