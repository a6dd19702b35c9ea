// Stand-in for Google Play services' Task: completes later on the main looper with the
// outcome given at creation; listeners always run on the main looper.
package com.google.android.gms.tasks;

import com.google.android.gms.common.StandIn;
import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    /** A task that completes on a later turn of the main looper, successfully or not. */
    public Task(boolean succeeds) {
        StandIn.later(() -> {
            complete = true;
            successful = succeeds;
            for (OnCompleteListener<T> listener : listeners) listener.onComplete(this);
            listeners.clear();
        });
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) StandIn.later(() -> listener.onComplete(this));
        else listeners.add(listener);
        return this;
    }
}
