/* Stand-in for the Tnk ad SDK's ad wall listener (an ad service, not rebuilt here). */
package com.tnkfactory.ad;

public interface TnkAdListener {
    void onFailure(int type);

    void onClose(int type);

    void onShow();

    void onLoad();
}
