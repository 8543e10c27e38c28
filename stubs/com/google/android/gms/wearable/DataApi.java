// Stand-in for Google Play services Wearable API: DataApi; puts succeed with nobody to receive them.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DataApi {

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        return new PendingResult<>(new DataItemResult(new Status(0)));
    }

    public static class DataItemResult {

        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
