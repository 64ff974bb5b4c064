// Stand-in for the survey library org.talberia.backbone (not served anywhere): the library's database.
package org.talberia.backbone.storage.database;

public interface AppDatabase {
}
