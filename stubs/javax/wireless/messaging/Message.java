/*
 * Stand-in for the phone's SMS service: a part of the Wireless Messaging API (JSR-120,
 * javax.wireless.messaging), which no package registry serves here. Only what PayDialog uses.
 * The sending itself (and its answer, always "refused" unless a test says otherwise) is in
 * org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

/** A message sent through a MessageConnection. */
public interface Message {
}
