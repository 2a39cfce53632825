/*
 * Checks that the shared ImageCaptchaService renders a non-empty image for a session id, rejects a
 * wrong answer, and throws for an id that never got a challenge.
 */
package org.quavodor.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

import com.octo.captcha.service.CaptchaServiceException;
import com.octo.captcha.service.image.ImageCaptchaService;

public class CaptchaServiceSingletonTest {

    @Test
    public void challengeAndWrongAnswer() {
        // Set before any image is rendered, so AWT draws without a display.
        System.setProperty("java.awt.headless", "true");
        ImageCaptchaService service = CaptchaServiceSingleton.getInstance();
        BufferedImage image = service.getImageChallengeForID("session-1");
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        assertFalse(service.validateResponseForID("session-1", "wrong-answer"));
        try {
            service.validateResponseForID("no-such-id", "x");
            fail();
        } catch (CaptchaServiceException expected) {
        }
    }
}
