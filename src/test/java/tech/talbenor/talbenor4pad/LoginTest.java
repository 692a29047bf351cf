package tech.talbenor.talbenor4pad;

import android.content.Intent;

import org.junit.Test;

import tech.talbenor.AppTest;

public class LoginTest extends AppTest {

    @Test
    public void startWithoutSavedLoginOpensLoginScreen() throws Exception {
        launch(MainiCoachPad.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainiCoachPad.class));
        waitForStart(LoginActivity.class, 5000);
    }
}
