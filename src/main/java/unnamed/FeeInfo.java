/*
 * Holds one charge's fields as private values, each behind a getter and setter pair, with no logic
 * of its own. Nothing is computed, checked or linked between fields, so sentCount, chargeCount,
 * failCount and sent stay consistent only through the callers that set them.
 */
package unnamed;

/** One SMS charge: what SmsPayment works out and RecordStoreHelper keeps. */
public class FeeInfo
{

    private int sentCount;
    private int unitPrice;
    /**
     * The five string fields start as empty strings, not null, so a getter called before its
     * setter never returns null.
     */
    private String chargeNumber = "";
    private String chargeContent = "";
    private String chargePrompt = "";
    private int chargeCount;
    private String freeNumber = "";
    private String freeContent = "";
    private boolean sent;
    private int failCount;
    private long timestamp;

    public int getSentCount()
    {
        return sentCount;
    }

    /**
     * Each setter stores its argument as given, with no range or null check: zero, negative counts
     * and a null string are all kept.
     */
    public void setSentCount(int sentCount)
    {
        this.sentCount = sentCount;
    }

    public int getUnitPrice()
    {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice)
    {
        this.unitPrice = unitPrice;
    }

    public String getChargeNumber()
    {
        return chargeNumber;
    }

    public void setChargeNumber(String chargeNumber)
    {
        this.chargeNumber = chargeNumber;
    }

    public String getChargeContent()
    {
        return chargeContent;
    }

    public void setChargeContent(String chargeContent)
    {
        this.chargeContent = chargeContent;
    }

    public String getChargePrompt()
    {
        return chargePrompt;
    }

    public void setChargePrompt(String chargePrompt)
    {
        this.chargePrompt = chargePrompt;
    }

    public int getChargeCount()
    {
        return chargeCount;
    }

    public void setChargeCount(int chargeCount)
    {
        this.chargeCount = chargeCount;
    }

    public String getFreeNumber()
    {
        return freeNumber;
    }

    public void setFreeNumber(String freeNumber)
    {
        this.freeNumber = freeNumber;
    }

    public String getFreeContent()
    {
        return freeContent;
    }

    public void setFreeContent(String freeContent)
    {
        this.freeContent = freeContent;
    }

    public boolean isSent()
    {
        return sent;
    }

    public void setSent(boolean sent)
    {
        this.sent = sent;
    }

    public int getFailCount()
    {
        return failCount;
    }

    public void setFailCount(int failCount)
    {
        this.failCount = failCount;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
