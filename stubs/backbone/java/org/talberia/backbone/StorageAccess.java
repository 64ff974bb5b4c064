// Stand-in for the survey library org.talberia.backbone (not served anywhere): the holder of the library's storage settings, set once at app start.
package org.talberia.backbone;

import org.talberia.backbone.storage.database.AppDatabase;
import org.talberia.backbone.storage.file.EncryptionProvider;
import org.talberia.backbone.storage.file.FileAccess;
import org.talberia.backbone.storage.file.PinCodeConfig;

public class StorageAccess {

    private static final StorageAccess INSTANCE = new StorageAccess();

    private PinCodeConfig pinCodeConfig;
    private EncryptionProvider encryptionProvider;
    private FileAccess fileAccess;
    private AppDatabase appDatabase;

    public static StorageAccess getInstance() {
        return INSTANCE;
    }

    public void init(PinCodeConfig pinCodeConfig, EncryptionProvider encryptionProvider,
                     FileAccess fileAccess, AppDatabase appDatabase) {
        this.pinCodeConfig = pinCodeConfig;
        this.encryptionProvider = encryptionProvider;
        this.fileAccess = fileAccess;
        this.appDatabase = appDatabase;
    }
}
