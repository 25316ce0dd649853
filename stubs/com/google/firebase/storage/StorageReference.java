package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

/**
 * Stand-in for Firebase Storage's reference: the object is the file at its path in the folder
 * named by the system property firebase.storage.dir (default: java.io.tmpdir/firebase-storage).
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String folder = System.getProperty("firebase.storage.dir", System.getProperty("java.io.tmpdir") + "/firebase-storage");
                File file = new File(folder, path);
                if (file.exists())
                    source.setResult(Uri.fromFile(file));
                else
                    source.setException(new Exception("Object does not exist at location."));
            }
        });
        return source.getTask();
    }
}
