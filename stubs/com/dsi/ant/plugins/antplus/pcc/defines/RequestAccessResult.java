// Stand-in for the ANT+ plugin RequestAccessResult: the user-cancel result and the "no ANT adapter" result the scan stand-in sends.
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum RequestAccessResult {
    USER_CANCELLED,
    ADAPTER_NOT_DETECTED
}
