// Stand-in for the vivo push SDK's com.vivo.push.IPushActionListener (vendor jar, not served here): the result
// of a PushClient call (0 = success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
