// Stand-in for the WeChat SDK's PayResp: WeChat's answer to a payment request.
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** WeChat's answer to a payment request; the result is in errCode. */
public class PayResp extends BaseResp {

    /**
     * Unlike the SDK, there are no prepayId or extData fields.
     */
    public PayResp() {
    }

    public PayResp(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
