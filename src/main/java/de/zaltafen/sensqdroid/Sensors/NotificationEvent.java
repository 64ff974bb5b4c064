package de.zaltafen.sensqdroid.Sensors;

/**
 * category is the notification's category, or "undefined" when none is set. packageName is the
 * package of the posting app.
 */
public class NotificationEvent {
    private String category;
    private String packageName;

    public NotificationEvent(String category, String packageName) {
        this.category = category;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCategory() {
        return category;
    }
}
