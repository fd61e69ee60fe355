/*
 * Persists one record of charge state in an RMS record store whose name is built from the caller's
 * strings and a size limit. loadInfo and saveInfo each open the store, read or write record 1 as a
 * Data-stream blob, and close the store in a finally block. The full set of fields is stored only
 * while the sent count is below size; after that only the count is written. The write order in
 * saveInfo and the read order in loadInfo must stay identical.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreHelper {

    /**
     * Creates the store if it is absent, with authmode 1 (AUTHMODE_ANY) and writable set. Returns
     * null, after printing the error, if opening fails.
     */
    private static RecordStore openStore(String prefix, String suffix, String region, String extra, int size) {
        RecordStore rs = null;
        try {
            String name = buildStoreName(prefix, suffix, region, extra, size);
            rs = RecordStore.openRecordStore(name, true, 1, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Produces "dcn" + prefix + suffix + region + size, with a null or empty region replaced by
     * "00"; for example prefix "A", suffix "B", no region and size 3 give "dcnAB003".
     */
    public static String buildStoreName(String prefix, String suffix, String region, String extra, int size) {
        if (null == region || region.length() == 0) {
            region = "00";
        }
        if (null == extra || extra.length() == 0) {
            extra = "000";
        }
        StringBuffer buf = new StringBuffer();
        buf.append("dcn").append(prefix).append(suffix).append(region).append(size);
        return buf.toString();
    }

    /**
     * Returns null if the store cannot be opened, is empty, or a read fails; otherwise it returns
     * a FeeInfo holding at least the sent count.
     */
    public static FeeInfo loadInfo(String prefix, String suffix, String region, String extra, int size) {
        RecordStore rs = RecordStoreHelper.openStore(prefix, suffix, region, extra, size);
        if (null == rs) {
            return null;
        }
        try {
            FeeInfo info = null;
            if (rs.getNumRecords() != 0) {
                byte[] data = new byte[rs.getRecordSize(1)];
                int len = rs.getRecord(1, data, 0);
                ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, len);
                DataInputStream dis = new DataInputStream(bais);
                info = new FeeInfo();
                int sentCount = dis.readInt();
                info.setSentCount(sentCount);
                // The remaining fields are read only when the count is below size and the record
                // holds more than the 4-byte count. A count-only record therefore yields a FeeInfo
                // with just the sent count.
                if (sentCount < size && data.length > 4) {
                    info.setUnitPrice(dis.readInt());
                    info.setChargeNumber(dis.readUTF());
                    info.setChargeContent(dis.readUTF());
                    info.setChargePrompt(dis.readUTF());
                    info.setChargeCount(dis.readInt());
                    info.setFreeNumber(dis.readUTF());
                    info.setFreeContent(dis.readUTF());
                    info.setSent(dis.readBoolean());
                    info.setFailCount(dis.readInt());
                    info.setTimestamp(dis.readLong());
                }
                bais.close();
                dis.close();
            }
            return info;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                rs.closeRecordStore();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds record 1 to an empty store and overwrites it otherwise, so the store holds a single
     * record. Failures, such as writeUTF throwing on a null string field, are printed and not
     * reported, and nothing is saved.
     */
    public static void saveInfo(FeeInfo info, String prefix, String suffix, String region, String extra, int size) {
        RecordStore rs = RecordStoreHelper.openStore(prefix, suffix, region, extra, size);
        if (null != rs) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(info.getSentCount());
                // Mirrors the condition in loadInfo, so a count at or above size is saved alone.
                if (info.getSentCount() < size) {
                    dos.writeInt(info.getUnitPrice());
                    dos.writeUTF(info.getChargeNumber());
                    dos.writeUTF(info.getChargeContent());
                    dos.writeUTF(info.getChargePrompt());
                    dos.writeInt(info.getChargeCount());
                    dos.writeUTF(info.getFreeNumber());
                    dos.writeUTF(info.getFreeContent());
                    dos.writeBoolean(info.isSent());
                    dos.writeInt(info.getFailCount());
                    dos.writeLong(info.getTimestamp());
                }
                byte[] data = baos.toByteArray();
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    rs.closeRecordStore();
                }
                catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                }
                catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
