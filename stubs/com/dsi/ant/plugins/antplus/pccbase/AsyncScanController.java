// Stand-in for the ANT+ plugin AsyncScanController: a scan that has already stopped; no device result is ever delivered.
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public class AsyncScanController<T> {

    /**
     * Does nothing in this stub; the ANT+ controller closes its scan here.
     */
    public void closeScanController() {
    }

    public interface IAsyncScanResultReceiver {
        void onSearchStopped(RequestAccessResult result);

        void onSearchResult(AsyncScanResultDeviceInfo deviceInfo);
    }

    public static class AsyncScanResultDeviceInfo {

        private final String deviceDisplayName;
        private final int antDeviceNumber;

        public AsyncScanResultDeviceInfo(String deviceDisplayName, int antDeviceNumber) {
            this.deviceDisplayName = deviceDisplayName;
            this.antDeviceNumber = antDeviceNumber;
        }

        public String getDeviceDisplayName() {
            return deviceDisplayName;
        }

        public int getAntDeviceNumber() {
            return antDeviceNumber;
        }
    }
}
