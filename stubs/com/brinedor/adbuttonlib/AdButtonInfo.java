package com.brinedor.adbuttonlib;

/**
 * Stand-in for the maker's ad-button library (an ad service that no registry serves): the data of
 * one ad button. The stand-in group never fills a button, so none is made outside tests.
 */
public class AdButtonInfo {

    private final String name;

    public AdButtonInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
