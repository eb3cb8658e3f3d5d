package com.dj.cihuai.bean;

import com.dj.cihuai.event.SignEvent;

/**
 * The shelf's sign entry as shown on the shelf title bar (button text, gold, reading minutes).
 */
public class SignInfo extends SignEvent {
}
