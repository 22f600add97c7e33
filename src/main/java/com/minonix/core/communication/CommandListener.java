/*
 * Receives commands; the constants are the Bundle keys Communicator unpacks into onCommand's
 * arguments.
 */
package com.minonix.core.communication;

import android.os.Bundle;

import java.io.Serializable;

public interface CommandListener {
    String ACTION = "action";
    String PARAMS = "params";
    String SUGGESTION = "suggestion";

    void onCommand(String action,Bundle params,Serializable suggestion);
}
