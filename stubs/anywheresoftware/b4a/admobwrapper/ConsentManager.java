// Plain stand-in for the consent service (not rebuilt here): the request answers success with the location in
// the EEA or unknown and the state unknown; the form answers non-personalized.
package anywheresoftware.b4a.admobwrapper;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class ConsentManager {
    public final String STATE_UNKNOWN = "UNKNOWN";
    public final String STATE_NON_PERSONALIZED = "NON_PERSONALIZED";
    public String consentState = STATE_UNKNOWN;
    public boolean inEeaOrUnknown = true;
    private BA ba;
    private String event;

    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.event = eventName.toLowerCase(BA.cul);
    }

    public void RequestInfoUpdate(List publisherIds) {
        ba.raiseEventFromUI(this, event + "_infoupdated", true);
    }

    public String getConsentState() {
        return consentState;
    }

    public boolean getIsRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    public void ShowConsentForm(BA ba, String privacyUrl, boolean personalized, boolean nonPersonalized,
            boolean adFree) {
        consentState = STATE_NON_PERSONALIZED;
        ba.raiseEventFromUI(this, event + "_formresult", true, false);
    }
}
