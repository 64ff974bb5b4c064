package de.zaltafen.sensqdroid.Study;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the server's public study list. Serializable, so it can be passed as an Intent
 * extra.
 */
public class PublicStudy implements Serializable {

    @SerializedName("_id")
    private String id;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
