/* Stand-in for the Vungle SDK's ad settings (an ad service, not rebuilt here). */
package com.vungle.publisher;

public class AdConfig {
    boolean incentivized;
    String incentivizedUserId;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId) {
        this.incentivizedUserId = userId;
    }
}
