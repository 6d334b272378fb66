package com.calrevel.mobiledialer.wizards;

/**
 * The kinds of SIP account the app can create, by id.
 */
public class WizardUtils {

    public static class WizardInfo {
        public final String id;
        public final Class<?> classObject;

        WizardInfo(String id, Class<?> classObject) {
            this.id = id;
            this.classObject = classObject;
        }
    }

    /**
     * The wizard with that id, or null when there is none.
     */
    public static WizardInfo getWizardClass(String wizardId) {
        if ("BASIC".equals(wizardId)) {
            return new WizardInfo(wizardId, Basic.class);
        }
        return null;
    }
}
