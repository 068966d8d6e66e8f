/*
 * Reads an int GDPR status and shows a UI reporting an int to the listener.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.action.Action1;

public interface IAdGDPRService {
    int getGDPRStatus();

    void showUserInterface(Action1<Integer> listener);
}
