/*
 * Holder pairing an int SMS id with its text, each behind a getter and setter.
 */
package com.dravitia.prayertimes.models;

public class RamadanSmsList {

    private int SMSID;
    private String SMSText;

    public int getSMSID() {
        return SMSID;
    }

    /**
     * The parameter has the same name as the field, so this. is what makes the field get the
     * value.
     */
    public void setSMSID(int SMSID) {
        this.SMSID = SMSID;
    }

    public String getSMSText() {
        return SMSText;
    }

    public void setSMSText(String SMSText) {
        this.SMSText = SMSText;
    }
}
