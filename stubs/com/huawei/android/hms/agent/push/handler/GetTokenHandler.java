// Stand-in for Huawei HMSAgent's com.huawei.android.hms.agent.push.handler.GetTokenHandler (source kit over HMS
// SDK 2.x, not served here): the result code of HMSAgent.Push.getToken (0 = request accepted).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
