/*
 * Loads the informed-consent text of a study into eight static strings, one per consent section,
 * that the rest of the app reads through the static getters. The values are class-wide rather than
 * per object, so creating any instance clears all of them. contentDataMappingFromJson resets the
 * fields and then fills those whose section type appears in the study. The setters are private, so
 * within this class the mapping method is the only writer.
 */
package de.zaltafen.sensqdroid.Configuration;

import de.zaltafen.sensqdroid.Study.SensQStudySchema;

public class InformedConsentConfiguration {
    public static String overview = null;

    public static String dataGathering = null;

    public static String privacy = null;

    public static String dataUse = null;

    public static String timeCommitment = null;

    public static String studySurvey = null;

    public static String studyTasks = null;

    public static String withdrawing = null;


    public InformedConsentConfiguration() {
        // The chained assignment sets all eight sections to null, which wipes the state shared by
        // every instance.
        overview = dataGathering = privacy = dataUse = timeCommitment = studySurvey = studyTasks = withdrawing = null;
    }

    /**
     * Copies each consent section into the field matching its type, ignoring case. Types that
     * match no field are skipped. A repeated type overwrites the earlier one, so the last one
     * wins. Types missing from the study stay null, as the constructor call below clears them.
     */
    public void contentDataMappingFromJson(SensQStudySchema study) {
        new InformedConsentConfiguration();
        // If the study or its consent list is null, the method stops here and every section stays
        // null after the reset.
        if(study != null &&
                study.getInformedConsent() != null) {

            // A section whose type is null matches nothing, because equalsIgnoreCase returns false
            // for a null argument.
            for (SensQStudySchema.ConsentSection cc : study.getInformedConsent()) {
                // Each type is tested against every name in turn rather than through else-if, but
                // the names all differ, so at most one field is set per section. For example, a
                // section of type "PRIVACY" matches only the privacy check.
                if ("overview".equalsIgnoreCase(cc.getType()))
                    InformedConsentConfiguration.setOverview(cc.getValue());
                if ("dataGathering".equalsIgnoreCase(cc.getType()))
                    InformedConsentConfiguration.setDataGathering(cc.getValue());
                if ("privacy".equalsIgnoreCase(cc.getType()))
                    InformedConsentConfiguration.setPrivacy(cc.getValue());
                if ("dataUse".equalsIgnoreCase(cc.getType()))
                    InformedConsentConfiguration.setDataUse(cc.getValue());
                if ("timeCommitment".equalsIgnoreCase(cc.getType())) {
                    InformedConsentConfiguration.setTimeCommitment(cc.getValue());
                }
                if ("studySurvey".equalsIgnoreCase(cc.getType()))
                    InformedConsentConfiguration.setStudySurvey(cc.getValue());
                if ("studyTasks".equalsIgnoreCase(cc.getType())) {
                    InformedConsentConfiguration.setStudyTasks(cc.getValue());
                }
                if ("withdrawing".equalsIgnoreCase(cc.getType()))
                    InformedConsentConfiguration.setWithdrawing(cc.getValue());
            }
        }
    }
    /**
     * The getters return whatever the last mapping stored, or null if that section was absent.
     */
    public static String getOverview() {
        return overview;
    }

    private static void setOverview(String overview) {
        InformedConsentConfiguration.overview = overview;
    }

    public static String getDataGathering() {
        return dataGathering;
    }

    private static void setDataGathering(String dataGathering) {
        InformedConsentConfiguration.dataGathering = dataGathering;
    }

    public static String getPrivacy() {
        return privacy;
    }

    private static void setPrivacy(String privacy) {
        InformedConsentConfiguration.privacy = privacy;
    }

    public static String getDataUse() {
        return dataUse;
    }

    private static void setDataUse(String dataUse) {
        InformedConsentConfiguration.dataUse = dataUse;
    }

    public static String getTimeCommitment() {
        return timeCommitment;
    }

    private static void setTimeCommitment(String timeCommitment) {
        InformedConsentConfiguration.timeCommitment = timeCommitment;
    }

    public static String getStudySurvey() {
        return studySurvey;
    }

    private static void setStudySurvey(String studySurvey) {
        InformedConsentConfiguration.studySurvey = studySurvey;
    }

    public static String getStudyTasks() {
        return studyTasks;
    }

    private static void setStudyTasks(String studyTasks) {
        InformedConsentConfiguration.studyTasks = studyTasks;
    }

    public static String getWithdrawing() {
        return withdrawing;
    }

    private static void setWithdrawing(String withdrawing) {
        InformedConsentConfiguration.withdrawing = withdrawing;
    }
}
