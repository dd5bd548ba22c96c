// Plain stand-in for AdMob (an ad service, not rebuilt here): the interstitial is never ready and every load
// reports <event>_FailedToReceiveAd; MobileAds reports ready.
package anywheresoftware.b4a.admobwrapper;

import android.os.Bundle;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class AdViewWrapper {
    public static class AdRequestBuilderWrapper extends AbsObjectWrapper<Bundle> {
        public void Initialize() {
            setObject(new Bundle());
        }

        public void NonPersonalizedAds() {
            getObject().putString("npa", "1");
        }
    }

    public static class InterstitialAdWrapper {
        private String event;

        public void Initialize(BA ba, String eventName, String adUnitId) {
            this.event = eventName.toLowerCase(BA.cul);
        }

        public boolean getReady() {
            return false;
        }

        public void LoadAdWithBuilder(BA ba, Object request) {
            ba.raiseEventFromUI(this, event + "_failedtoreceivead", "no ad service");
        }

        /**
         * Empty in this stub, whereas the AdMob interstitial's Show displays the loaded ad.
         */
        public void Show(BA ba) {
        }
    }

    public static class MobileAdsWrapper {
        public Object Initialize(BA ba) {
            ba.raiseEventFromUI(this, "mobileads_ready");
            return this;
        }
    }
}
