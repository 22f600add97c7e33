/*
 * Checks that MinonixLedManager passes brightness queries, lighting, switching off and animation
 * requests to the host's "LED" service, and returns -1 while that service is missing. The
 * LedService the robot holds after the restart records each lit request, which is read back with
 * litCount and lit.
 */
package com.minonix.ledinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.minonix.host.LedService;
import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * LED requests reach the LED service; -1 without it.
 */
@RunWith(RobolectricTestRunner.class)
public class MinonixLedManagerTest {

    @Test
    public void requestsReachTheLedService() {
        Application app = RuntimeEnvironment.getApplication();
        Robot robot = Robot.start(app);
        MinonixLedManager leds = MinonixLedManager.getInstance(app);

        // Without the service (the lookup gives up after its retries, about 10 s).
        robot.remove("LED");
        // With the service removed, the query returns -1 once the lookup gives up.
        assertEquals(-1, leds.getMaxLedBrightness(LedConstant.LedArea.LEFT_AREA, 0));

        robot.restart("LED");
        // Fetched after the restart, because the LED service the robot holds now is a new
        // instance.
        LedService service = robot.service("LED");
        // These are the range values the host service reports for this area.
        assertEquals(255, leds.getMaxLedBrightness(LedConstant.LedArea.LEFT_AREA, 0));
        assertEquals(0, leds.getMinLedBrightness(LedConstant.LedArea.LEFT_AREA, 0));

        LedRequest left = new LedRequest(LedConstant.LedArea.LEFT_AREA, 0, 0x00ff00, 200, 0);
        leds.setLed(left);
        leds.setAreaLed(new LedRequest(LedConstant.LedArea.RIGHT_AREA, 0, 0xff0000, 100, 500));
        leds.setLeds(Arrays.asList(new LedRequest(LedConstant.LedArea.LEFT_AREA, 1, 0x0000ff, 50, 0),
                new LedRequest(LedConstant.LedArea.RIGHT_AREA, 1, 0x0000ff, 50, 0)));
        // Four requests that differ by area or second argument give four lit entries: left 0,
        // right 0, left 1, right 1.
        assertEquals(4, service.litCount());
        // Compared by toString rather than by identity or equals.
        assertEquals(left.toString(), service.lit(LedConstant.LedArea.LEFT_AREA, 0).toString());

        leds.turnOffByLedRequest(left);
        assertNull(service.lit(LedConstant.LedArea.LEFT_AREA, 0));
        leds.turnOffByArea(LedConstant.LedArea.RIGHT_AREA);
        // Switching off left 0 leaves three; turnOffByArea then drops both right entries, leaving
        // only left 1.
        assertEquals(1, service.litCount());
        leds.turnOffAllLed();
        assertEquals(0, service.litCount());
        leds.startLedAnimation("boot_complete.json");
        // The service records the name of the last animation started.
        assertEquals("boot_complete.json", service.animation());
    }
}
