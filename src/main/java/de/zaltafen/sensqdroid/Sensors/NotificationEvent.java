package de.zaltafen.sensqdroid.Sensors;

/**
 * category is the notification's category, or "undefined" when none is set. appName holds the
 * package name.
 */
public class NotificationEvent {
    private String category;
    private String appName;

    public NotificationEvent(String category, String appName) {
        this.category = category;
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public String getCategory() {
        return category;
    }
}
