/*
 * Picks a few UI values by a static flavor that defaults to FLAVOR_BASE. Each getter handles the
 * two known flavors and falls back to the FLAVOR_ALT result for any other value.
 */
package com.renmeren.kaoba.app;

import com.renmeren.kaoba.R;

/**
 * 包含了一些可定制的flavour
 */
public class KaobaApp {
    protected final static int FLAVOR_ALT = 1;
    protected final static int FLAVOR_BASE = 2;

    /**
     * Protected and mutable, so subclasses or code in this package can change which flavor every
     * getter uses.
     */
    protected static int currentFlavor = FLAVOR_BASE;

    /**
     * Returns 21 for FLAVOR_ALT and 65 for FLAVOR_BASE.
     */
    public static int getMaxLength() {
        switch (currentFlavor) {
            case FLAVOR_ALT:
                return 21;
            case FLAVOR_BASE:
                return 65;
        }
        return 21;
    }

    public static int getTitleResId() {
        switch (currentFlavor) {
            case FLAVOR_ALT:
                return R.string.number_of_declaration_alt;
            case FLAVOR_BASE:
                return R.string.number_of_declaration_base;
        }
        return R.string.number_of_declaration_alt;
    }

    public static int getButtonResId() {
        switch (currentFlavor) {
            case FLAVOR_ALT:
                return R.string.submit_number_of_declaration_alt;
            case FLAVOR_BASE:
                return R.string.submit_number_of_declaration_base;
        }
        return R.string.submit_number_of_declaration_alt;
    }

    /**
     * The two boolean getters are opposite for each known flavor: ALT enables the flavor and
     * disables third-party login, and BASE does the reverse.
     */
    public static boolean isFlavorEnabled() {
        switch (currentFlavor) {
            case FLAVOR_ALT:
                return true;
            case FLAVOR_BASE:
                return false;
        }
        return true;
    }

    public static boolean isThirdPartyLoginEnabled() {
        switch (currentFlavor) {
            case FLAVOR_ALT:
                return false;
            case FLAVOR_BASE:
                return true;
        }
        return false;
    }
}
