// Stand-in for the survey library org.talberia.backbone (not served anywhere): whether an answer is valid, with the message why not.
package org.talberia.backbone.ui.step.body;

import android.content.Context;

import org.talberia.backbone.R;

public class BodyAnswer {

    public static final BodyAnswer VALID = new BodyAnswer(true, 0);
    public static final BodyAnswer INVALID = new BodyAnswer(false, R.string.rsb_invalid_answer);

    private final boolean isValid;
    private final int reason;
    private final String[] params;

    /** reason: string resource of the message, formatted with params. */
    public BodyAnswer(boolean isValid, int reason, String... params) {
        this.isValid = isValid;
        this.reason = reason;
        this.params = params;
    }

    public boolean isValid() {
        return isValid;
    }

    /** The message text (empty for VALID). */
    public String getString(Context context) {
        return reason == 0 ? "" : context.getString(reason, (Object[]) params);
    }
}
