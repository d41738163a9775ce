/* Stand-in for the unserved carrier SDK's connection manager used by one-click login. The stand-in
 * sign-in SDK (QuickLogin) opens no carrier connection, so there is nothing to release. */
package com.sdk.Unicorn.base.module.manager;

import android.content.Context;

public final class SDKManager {
    public static void releaseConnect(Context context) {
    }
}
