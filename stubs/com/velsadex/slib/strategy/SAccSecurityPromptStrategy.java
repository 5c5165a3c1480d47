/*
 * Stand-in for the sign-in service's prompt that asks a signed-in user to secure the account. That
 * service is not rebuilt here: the prompt shows nothing and never takes over the screen.
 */
package com.velsadex.slib.strategy;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SUserAccInfo;

public class SAccSecurityPromptStrategy {
    public static boolean check(SActivityBase activity, SUserAccInfo accInfo) {
        return false;
    }
}
