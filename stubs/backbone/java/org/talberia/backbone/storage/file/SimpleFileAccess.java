// Stand-in for the survey library org.talberia.backbone (not served anywhere): plain file storage.
package org.talberia.backbone.storage.file;

public class SimpleFileAccess implements FileAccess {
}
