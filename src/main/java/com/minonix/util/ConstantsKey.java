/*
 * String key names for an action id, a suggestion and parameters.
 */
package com.minonix.util;

public class ConstantsKey {
    public static final String ACTION_ID = "action_id";
    public static final String SUGGESTION = "suggestion";
    public static final String PARAMS = "params";
}
