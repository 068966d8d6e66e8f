/*
 * Shows FAQ from StaffInfo fields plus a staffFlag that defaults to "1".
 */
package com.dc.angry.api.service.external;

public interface IFAQService {

    class FAQInfo extends IStaffService.StaffInfo {
        public String staffFlag = "1";
    }

    void showFAQ(FAQInfo faqInfo);
}
