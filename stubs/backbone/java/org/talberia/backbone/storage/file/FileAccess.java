// Stand-in for the survey library org.talberia.backbone (not served anywhere): how files are stored.
package org.talberia.backbone.storage.file;

public interface FileAccess {
}
