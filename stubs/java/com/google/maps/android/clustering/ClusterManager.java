// Stand-in for the Maps utility library's clustering: keeps the items and, at cluster() or on a
// camera change, puts every item not yet shown on the map as one marker, through its renderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener {
    private final List<T> items = new ArrayList<T>();
    private final List<T> shown = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void cluster() {
        for (T item : items) {
            if (!shown.contains(item)) {
                renderer.renderItem(item);
                shown.add(item);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        cluster();
    }
}
