// Stand-in for the survey library org.talberia.backbone (not served anywhere): the pin code settings (the app uses the defaults: none).
package org.talberia.backbone.storage.file;

public class PinCodeConfig {
}
