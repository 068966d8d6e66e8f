package com.dc.angry.ad_gdpr;

import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.inner.EngineSide;
import com.dc.libs_ad_gdpr.DCConsentGDPRStatus;
import com.dc.libs_ad_gdpr.GDPRManager;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.dc.angry.inner.EngineSide.call;
import static com.dc.angry.inner.EngineSide.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The game asks the AdGDPRService through the bridge for the consent status and to show the consent
 * form; where the device is and what the user picks are settings of the consent stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGDPRServiceTest {

    private long gdpr;

    @Before
    public void start() throws Exception {
        // GDPRManager keeps its status for the process; each test starts from a new one.
        Field instance = GDPRManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the holder argument is null.
        instance.set(null, null);
        // Defaults for every test: device in the EEA, user picks non-personalized.
        ConsentInformation.setInEea(true);
        ConsentForm.setUserChoice(ConsentStatus.NON_PERSONALIZED, false);
        EngineSide.start();
        gdpr = find("AdGDPRService");
    }

    /** Shows the form through the bridge and returns the status the callback got. */
    private String showForm() {
        // 1201 is the callback's ref id, and the answer is matched against it.
        call(gdpr, "showUserInterface", "{\"__ref\":1201}");
        // The form answers within the call, so the first message is its callback.
        Object message = UnityCrossAdapter.consume();
        assertEquals(1201, ((Broker.InvokeMessage) message).refId);
        return ((Broker.InvokeMessage) message).params[0];
    }

    @Test
    public void statusIsNonPersonalUntilTheFormAnswersThenItsAnswer() {
        // "0" before any form, the same status as non-personalized.
        assertEquals("0", call(gdpr, "getGDPRStatus"));
        ConsentForm.setUserChoice(ConsentStatus.PERSONALIZED, false);
        assertEquals("1", showForm());
        assertEquals("1", call(gdpr, "getGDPRStatus"));
    }

    @Test
    public void eachConsentOutcomeMapsToItsStatus() {
        // With the second setUserChoice flag true the status is "2"; outside the EEA it is "3".
        ConsentForm.setUserChoice(ConsentStatus.PERSONALIZED, true);
        assertEquals("2", showForm());
        ConsentForm.setUserChoice(ConsentStatus.NON_PERSONALIZED, false);
        assertEquals("0", showForm());
        ConsentInformation.setInEea(false);
        assertEquals("3", showForm());
        ConsentInformation.setInEea(true);
        List<DCConsentGDPRStatus> answers = new ArrayList<>();
        // A first argument with no URL scheme gives DCGDPR_INVAILD, delivered once.
        GDPRManager.getInstance().showUserInterface("no scheme", "pub-0000000000000000", answers::add);
        assertArrayEquals(new Object[]{DCConsentGDPRStatus.DCGDPR_INVAILD}, answers.toArray());
    }
}
