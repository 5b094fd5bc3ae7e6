/*
 * Response listener used by getAllUserInfo. It captures the service, the caller's listener, a
 * UserInfo and an RVSSetting at request time, and hands all four with the event name and
 * AppResponse to a static handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;

final class QUPService$$Lambda$56 implements QUpListener {
    private final QUPService arg$1;
    private final QUpListener arg$2;
    private final UserInfo arg$3;
    /**
     * UserInfo and RVSSetting are captured when the request starts, so the handler sees those
     * references rather than any later replacement of them.
     */
    private final RVSSetting arg$4;

    private QUPService$$Lambda$56(QUPService service, QUpListener qUpListener, UserInfo userInfo, RVSSetting rvsSetting) {
        this.arg$1 = service;
        this.arg$2 = qUpListener;
        this.arg$3 = userInfo;
        this.arg$4 = rvsSetting;
    }

    public static QUpListener lambdaFactory$(QUPService service, QUpListener qUpListener, UserInfo userInfo, RVSSetting rvsSetting) {
        return new QUPService$$Lambda$56(service, qUpListener, userInfo, rvsSetting);
    }

    public void onSocketAbstractResponse(String str, AppResponse appResponse) {
        QUPService._lambda$getAllUserInfo$54(this.arg$1, this.arg$2, this.arg$3, this.arg$4, str, appResponse);
    }
}
