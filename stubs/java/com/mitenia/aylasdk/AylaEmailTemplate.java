// Stands in for the device-cloud SDK: the e-mail template sent with sign-up and reset requests.
package com.mitenia.aylasdk;

public class AylaEmailTemplate {
    private String _emailTemplateId;
    private String _emailSubject;
    private String _emailBodyHtml;

    public void setEmailTemplateId(String emailTemplateId) {
        _emailTemplateId = emailTemplateId;
    }

    public void setEmailSubject(String emailSubject) {
        _emailSubject = emailSubject;
    }

    public void setEmailBodyHtml(String emailBodyHtml) {
        _emailBodyHtml = emailBodyHtml;
    }
}
