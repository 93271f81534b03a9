// Stand-in for the Wearable API (Play services): messages to a watch. The watch keeps what it is
// sent in SENT, in order.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageApi {
    public static class SendMessageResult {
    }

    public static class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    public static final List<SentMessage> SENT = Collections.synchronizedList(new ArrayList<SentMessage>());

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        SENT.add(new SentMessage(nodeId, path, data));
        return new PendingResult<SendMessageResult>(new SendMessageResult());
    }
}
