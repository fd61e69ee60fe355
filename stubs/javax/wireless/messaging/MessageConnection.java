/*
 * Stand-in for the phone's SMS service: a part of the Wireless Messaging API (JSR-120,
 * javax.wireless.messaging), which no package registry serves here. Only what PayDialog uses.
 * The sending itself (and its answer, always "refused" unless a test says otherwise) is in
 * org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** What Connector.open("sms://number") returns: makes and sends messages to that number. */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
