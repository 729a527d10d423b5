/*
 * Mutable message passed through EventBus; both fields are public and stay unset until the sender
 * fills them.
 */
package com.brinedor.applock.model;

/**
 * EventBus message between the ad managers and the views showing ads. receiveName says which ad
 * or view it concerns; type: 1 ad ready, 2 error, 3 clicked, 4 local home ad, 5 server home ad,
 * 6 drag, 9 clean view back.
 */
public class MessageEventBus {

    /**
     * Same value as type 1, ad ready.
     */
    public static final int eventOK = 1;

    public String receiveName;
    public int type;

    public MessageEventBus() {
    }
}
