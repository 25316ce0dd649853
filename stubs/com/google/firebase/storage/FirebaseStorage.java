package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage: objects are files in a local folder, see StorageReference.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * "gs://bucket/path": the object's path is what follows the bucket.
     */
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(url.substring(url.indexOf('/', "gs://".length()) + 1));
    }
}
