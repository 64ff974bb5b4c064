// Stand-in for the survey library org.talberia.backbone (not served anywhere): how stored files are encrypted.
package org.talberia.backbone.storage.file;

public interface EncryptionProvider {
}
