package com.valvitia.fkqstAndroid.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sollatro.app.AppActivity;
import com.sollatro.app.ScriptLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WxEntryActivitiesTest {

    @Before
    public void startGame() {
        // Each test starts the game before WeChat's answer arrives.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Starts the activity the way WeChat does, with its answer in the extras. */
    private static <T extends Activity> T answer(Class<T> type, BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the answer under the keys the SDK reads back, as WeChat's own answer
        // would.
        resp.toBundle(extras);
        T activity = Robolectric.buildActivity(type, new Intent().putExtras(extras)).setup().get();
        // Runs the tasks posted to the main looper, so the script call is logged before the test
        // reads the log.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void authAnswerReachesTheScriptAndTheActivityFinishes() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "c1";
        resp.state = "s1";
        resp.lang = "zh_CN";
        resp.country = "CN";
        assertTrue(answer(WXEntryActivity.class, resp).isFinishing());
        // The script gets every auth field as one JSON object.
        assertEquals(Arrays.asList("jsb[\"__REGFUN__\"][\"OnWxAuthCodeResp\"].apply(null,[{\"errCode\":0,"
                + "\"code\":\"c1\",\"state\":\"s1\",\"lang\":\"zh_CN\",\"country\":\"CN\"}]);"),
                ScriptLog.calls("OnWxAuthCodeResp"));
    }

    @Test
    public void payAnswerReachesTheScriptAndOnlyMinusOneShowsTheFailureDialog() {
        PayResp resp = new PayResp();
        resp.errCode = -2;
        assertTrue(answer(WXPayEntryActivity.class, resp).isFinishing());
        // -2, WeChat's user-cancel code, shows no dialog; -1 does, and both still reach the
        // script, in order.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        resp.errCode = -1;
        assertTrue(answer(WXPayEntryActivity.class, resp).isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("-1"));
        assertEquals(Arrays.asList("jsb[\"__REGFUN__\"][\"OnWxPayResp\"].apply(null,[{\"errCode\":-2}]);",
                "jsb[\"__REGFUN__\"][\"OnWxPayResp\"].apply(null,[{\"errCode\":-1}]);"), ScriptLog.calls("OnWxPayResp"));
    }
}
