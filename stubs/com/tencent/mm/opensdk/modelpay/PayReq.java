// Stand-in for the WeChat SDK's PayReq: a payment request for an order the game server prepared.
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Asks WeChat to pay a prepared order. */
public class PayReq extends BaseReq {
    /**
     * The SDK's PayReq also has extData and signType, which are not carried here.
     */
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    public PayReq() {
    }

    public PayReq(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("wxstub.pay.appId", appId);
        bundle.putString("wxstub.pay.partnerId", partnerId);
        bundle.putString("wxstub.pay.prepayId", prepayId);
        bundle.putString("wxstub.pay.nonceStr", nonceStr);
        bundle.putString("wxstub.pay.timeStamp", timeStamp);
        bundle.putString("wxstub.pay.packageValue", packageValue);
        bundle.putString("wxstub.pay.sign", sign);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        appId = bundle.getString("wxstub.pay.appId");
        partnerId = bundle.getString("wxstub.pay.partnerId");
        prepayId = bundle.getString("wxstub.pay.prepayId");
        nonceStr = bundle.getString("wxstub.pay.nonceStr");
        timeStamp = bundle.getString("wxstub.pay.timeStamp");
        packageValue = bundle.getString("wxstub.pay.packageValue");
        sign = bundle.getString("wxstub.pay.sign");
    }
}
