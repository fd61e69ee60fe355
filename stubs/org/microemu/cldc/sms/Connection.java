/*
 * Stand-in for the phone's SMS and billing service (a charge SMS sent to the operator, who bills the
 * player). MicroEmulator 2.0.4 opens Connector.open("sms://...") through the class
 * org.microemu.cldc.sms.Connection, which its JSR-120 module would supply; that module is served by no
 * registry, and there is no operator here. So this stand-in refuses every message: send throws
 * IOException, and every purchase stays unpaid. Only a test may call setPaid(true) to have messages
 * accepted; no main code calls it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private static boolean paid;

    private String address;

    /** For tests only: true makes the operator accept (and so charge) every message, false refuses them. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        System.out.println("SMS stand-in: " + address + " \"" + ((Text) message).text + "\" " + (paid ? "accepted" : "refused"));
        if (!paid) {
            throw new IOException("SMS refused: no billing operator (stand-in)");
        }
    }

    public void close() {
    }

    private static class Text implements TextMessage {

        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
