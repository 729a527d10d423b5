package com.brinedor.adbuttonlib;

/**
 * Stand-in for the maker's ad-button library (an ad service that no registry serves): the data of
 * one ad button. The stand-in group makes one only for an ad a test has handed it.
 */
public class AdButtonInfo {

    private final String name;

    AdButtonInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
