// Stand-in for Firebase Installations: delete() gives a Task that succeeds with connectivity
// (read from the running application) and fails without.
package com.google.firebase.installations;

import android.app.ActivityThread;
import com.google.android.gms.common.StandIn;
import com.google.android.gms.tasks.Task;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {}

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<Void> delete() {
        return new Task<>(StandIn.online(ActivityThread.currentApplication()));
    }
}
