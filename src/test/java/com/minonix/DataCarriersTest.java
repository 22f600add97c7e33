/*
 * Round-trips each data carrier through a Parcel with cross and checks its fields after the trip.
 * cross writes the value, rewinds, reads it back with the type's CREATOR and recycles the Parcel.
 * AICommand is also checked through toBundle. OSState is compared whole, and LedRequest and
 * MinonixKeyEvent through their toString text. Event checks that the sender's date survives the
 * trip.
 */
package com.minonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.minonix.asr.service.AsrEvent;
import com.minonix.core.ai.AICommand;
import com.minonix.core.scene.ParcelableValue;
import com.minonix.ledinterface.LedRequest;
import com.minonix.state.OSState;
import com.minonix.statistics.Event;
import com.minonix.touchinterface.MinonixKeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each data carrier crosses a Parcel unchanged, as a binder call between two processes
 * carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCarriersTest {

    private static <T extends Parcelable> T cross(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Rewinding is needed, since after writing the position sits at the end and reading
            // would start there.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycled in finally, so the Parcel goes back to the pool even when reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void carriersCrossAParcel() {
        AICommand command = new AICommand();
        command.token = 7;
        command.isLastCommand = true;
        command.target = "weather";
        command.action = "report";
        command.params = new Bundle();
        command.params.putString("city", "Beijing");
        command.indexInBatch = 2;
        command.suggestion = "umbrella";
        // The suggestion is not checked after the trip; it is checked only through toBundle below.
        AICommand commandBack = cross(command, AICommand.CREATOR);
        assertEquals(7, commandBack.token);
        assertTrue(commandBack.isLastCommand);
        assertEquals("weather", commandBack.target);
        assertEquals("report", commandBack.action);
        assertEquals("Beijing", commandBack.params.getString("city"));
        assertEquals(2, commandBack.indexInBatch);
        Bundle bundle = command.toBundle();
        assertEquals("report", bundle.getString("action"));
        // toBundle nests params as its own Bundle under "params".
        assertEquals("Beijing", bundle.getBundle("params").getString("city"));
        assertEquals("umbrella", bundle.getSerializable("suggestion"));

        // The comparison relies on OSState's equals.
        assertEquals(new OSState("charging", true), cross(new OSState("charging", true), OSState.CREATOR));

        LedRequest led = cross(new LedRequest(1, 3, 0xff0000, 200, 500), LedRequest.CREATOR);
        // The color 0xff0000 is printed in decimal as 16711680.
        assertEquals("area:1 id:3 color:16711680 brightness:200 time:500", led.toString());

        MinonixKeyEvent key = cross(new MinonixKeyEvent(0x44401, 12, MinonixKeyEvent.KeyAction.ACTION_UP, 2000L, 1000L),
                MinonixKeyEvent.CREATOR);
        // 0x44401 is 279553 in decimal, and ACTION_UP prints as 1.
        assertEquals("keyCode:279553 repeatCount:12 action:1 eventTime:2000 downTime:1000", key.toString());

        ArrayList<String> words = new ArrayList<>(Arrays.asList("hello", "robot"));
        // The list that comes back is compared by element with ArrayList equals.
        assertEquals(words, cross(new ParcelableValue(words), ParcelableValue.CREATOR).getData());

        AsrEvent asr = new AsrEvent();
        asr.setEventType("RESULT");
        asr.setEventValue("hello robot");
        AsrEvent asrBack = cross(asr, AsrEvent.CREATOR);
        assertEquals("RESULT", asrBack.getEventType());
        assertEquals("hello robot", asrBack.getEventValue());

        Event event = new Event(4, "play", "3", "timeout");
        Event eventBack = cross(event, Event.CREATOR);
        assertEquals(4, eventBack.getType());
        assertEquals("play", eventBack.getKey());
        assertEquals("3", eventBack.getStatus());
        assertEquals("timeout", eventBack.getDesc());
        // The date must be carried across and not stamped again, so the copy keeps the original's
        // millisecond.
        assertEquals(event.getDate(), eventBack.getDate());
    }
}
