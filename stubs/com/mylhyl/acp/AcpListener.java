/*
 * Stand-in for AndroidAcp (com.mylhyl.acp, a run-time permission library): the listener of a
 * permission request, as the talviren screens implement it.
 */
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    /**
     * Every permission asked for is granted.
     */
    void onGranted();

    /**
     * Some permissions were refused; they are listed.
     */
    void onDenied(List<String> permissions);
}
