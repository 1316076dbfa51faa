package com.ixvonor.events;

/**
 * EventBus event posted when the basket screen has changed the basket.
 */
public class EventBasketScreenChanged {
}
