// Stand-in for Google Play services' com.google.android.gms.wearable.DataItemBuffer.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class DataItemBuffer implements Result {
    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public DataItem get(int index) {
        return items.get(index);
    }

    /**
     * Does nothing here; the real buffer releases its data on close.
     */
    public void close() {
    }

    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }
}
