package de.zaltafen.sensqdroid.TalbeRia.answerformat;

/**
 * Location question. With useCurrentLocation the body fills in the device's last known location.
 */
public class LocationAnswerFormat extends SensQAnswerFormat {

    private Boolean useCurrentLocation;

    public LocationAnswerFormat(Boolean useCurrentLocation) {
        this.useCurrentLocation = useCurrentLocation;
    }

    public Boolean getUseCurrentLocation() {
        return useCurrentLocation;
    }

    @Override
    public QuestionType getQuestionType() {
        return Type.Location;
    }
}
