// Stand-in for Huawei HMSAgent's com.huawei.android.hms.agent.common.handler.ConnectHandler (source kit over
// HMS SDK 2.x, not served here): the result code of HMSAgent.connect (0 = success).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
