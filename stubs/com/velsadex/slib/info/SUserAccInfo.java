/*
 * Stand-in for the signed-in account that the sign-in and billing service provides. That service
 * is not rebuilt here: this account is never VIP (unpaid).
 */
package com.velsadex.slib.info;

public class SUserAccInfo {
    public boolean isVip() {
        return false;
    }
}
