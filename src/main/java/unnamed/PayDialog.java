/*
 * Offers a purchase and, once it is confirmed, sends its charge by SMS on a worker thread, then
 * reports the outcome. After the constructor fills the form, start must attach the commands and
 * the listener. commandAction removes both commands before acting, so a further press cannot start
 * a second send. Both confirm (through run) and cancel end in close, which tells the GameCanvas
 * paid or unpaid and makes it current again. The FeeInfo is saved before the first SMS and again
 * after each one.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** The purchase screen: shows an offer; on confirm it works out, records and sends the charge SMS. */
public class PayDialog extends Form implements CommandListener, Runnable {

    private MIDlet midlet;
    private GameCanvas callback;
    private String cpId;
    private String gameId;
    private String actionId;
    private String machineId;
    private int fee;
    private Command confirmCommand = new Command("确定", Command.OK, 1);
    private Command cancelCommand = new Command("取消", Command.CANCEL, 1);

    public PayDialog(MIDlet midlet, GameCanvas callback, String cpId, String gameId, String actionId, String machineId,
            int fee, String label, String text, String phone) {
        super(label);
        this.midlet = midlet;
        this.callback = callback;
        this.cpId = cpId;
        this.gameId = gameId;
        this.actionId = actionId;
        this.machineId = machineId;
        this.fee = fee;
        append(text);
        append("客服电话：" + phone);
    }

    /**
     * Replaces the constructor's callback; until this is called the form has no commands and no
     * listener.
     */
    public void start(GameCanvas callback) {
        this.callback = callback;
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        removeCommand(confirmCommand);
        removeCommand(cancelCommand);
        if (c == confirmCommand) {
            new Thread(this).start();
        } else {
            close(false);
        }
    }

    // Sends the charge off the UI thread; any failure (no charge code, no /dcn.bin, send refused) is unpaid
    public void run() {
        FeeInfo info = null;
        try {
            info = SmsPayment.createPayment(cpId, gameId, actionId, machineId, fee);
            info.setTimestamp(System.currentTimeMillis());
            RecordStoreHelper.saveInfo(info, cpId, gameId, actionId, machineId, fee);
            for (int i = 0; i < info.getChargeCount(); i++) {
                sendSms(info.getChargeNumber(), info.getChargeContent());
                // sentCount rises by unitPrice per message: with unitPrice 2 and fee 6, three sent
                // messages give 6, so close(true) follows.
                info.setSentCount(info.getSentCount() + info.getUnitPrice());
                RecordStoreHelper.saveInfo(info, cpId, gameId, actionId, machineId, fee);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // info is still null if createPayment threw, so nothing is recorded and the purchase
            // closes unpaid.
            if (info != null) {
                info.setFailCount(info.getFailCount() + 1);
                RecordStoreHelper.saveInfo(info, cpId, gameId, actionId, machineId, fee);
            }
        }
        // A failure after earlier messages already reached fee still closes as paid.
        close(info != null && info.getSentCount() >= fee);
    }

    private static void sendSms(String number, String content) throws IOException {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(content);
            connection.send(message);
        } finally {
            connection.close();
        }
    }

    private void close(boolean paid) {
        callback.onDialogClosed(paid);
        Display.getDisplay(midlet).setCurrent(callback);
    }
}
