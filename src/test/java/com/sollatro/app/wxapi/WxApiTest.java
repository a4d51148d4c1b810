package com.sollatro.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sollatro.app.AppActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxApiTest {
    /**
     * Lacks the sign field and the closing brace, so each test finishes the JSON itself, with or
     * without sign.
     */
    private static final String PAY = "{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
            + "\"noncestr\":\"n\",\"timestamp\":\"t\",\"package\":\"pk\"";

    private AppActivity startWithWeChat() throws Exception {
        // WxManager binds the first activity only: start it afresh for this test's activity
        Field instance = WxManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Robolectric's package manager starts without WeChat, so isWXInstalled stays false until
        // its package is installed.
        assertFalse(WxApi.isWXInstalled());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertTrue(WxApi.isWXInstalled());
        return activity;
    }

    @Test
    public void loginAndPaySendTheirRequestsToWeChat() throws Exception {
        AppActivity activity = startWithWeChat();
        WxApi.Login("s1");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The request is read back from the started activity's extras, where the SDK wrote it.
        SendAuth.Req auth = new SendAuth.Req(sent.getExtras());
        assertEquals("snsapi_userinfo s1", auth.scope + " " + auth.state);

        WxApi.Pay(PAY + ",\"sign\":\"sg\"}");
        PayReq pay = new PayReq(shadowOf(activity).getNextStartedActivity().getExtras());
        assertEquals("a p pp n t pk sg", pay.appId + " " + pay.partnerId + " " + pay.prepayId + " "
                + pay.nonceStr + " " + pay.timeStamp + " " + pay.packageValue + " " + pay.sign);
    }

    @Test
    public void payWithAMissingFieldSendsNothing() throws Exception {
        AppActivity activity = startWithWeChat();
        // A pay request lacking sign is never started.
        WxApi.Pay(PAY + "}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
