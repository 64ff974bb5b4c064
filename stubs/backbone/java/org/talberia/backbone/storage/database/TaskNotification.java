// Stand-in for the survey library org.talberia.backbone (not served anywhere): a scheduled task notification, the row type of TaskNotification$$Configuration.
package org.talberia.backbone.storage.database;

import java.util.Date;

public class TaskNotification {

    int id;
    Date endDate;
    String chronTime;
}
