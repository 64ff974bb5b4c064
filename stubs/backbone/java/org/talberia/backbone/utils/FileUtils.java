// Stand-in for the survey library org.talberia.backbone (not served anywhere): file helpers.
package org.talberia.backbone.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    public static byte[] readAll(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
