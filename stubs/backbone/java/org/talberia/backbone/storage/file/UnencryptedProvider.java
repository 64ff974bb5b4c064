// Stand-in for the survey library org.talberia.backbone (not served anywhere): stores files without encryption.
package org.talberia.backbone.storage.file;

public class UnencryptedProvider implements EncryptionProvider {
}
