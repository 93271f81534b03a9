// Stand-in for the Wearable API (Play services): the connected watches; here always one.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

/**
 * Ignores the client, while the library lists only nodes truly connected, possibly none.
 */
public class NodeApi {
    public static class GetConnectedNodesResult {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(
                new GetConnectedNodesResult(Collections.singletonList(new Node("watch-1", "Watch"))));
    }
}
