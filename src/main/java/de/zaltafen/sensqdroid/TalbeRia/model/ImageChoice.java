package de.zaltafen.sensqdroid.TalbeRia.model;

import java.io.Serializable;

/**
 * One option of an image choice question: the Base64 image data and the value recorded when it
 * is chosen.
 */
public class ImageChoice implements Serializable {

    private String file;
    private String value;

    public ImageChoice(String file, String value) {
        this.file = file;
        this.value = value;
    }

    public String getFile() {
        return file;
    }

    public String getValue() {
        return value;
    }
}
