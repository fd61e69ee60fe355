package unnamed;

public class ActionData {

    public short id;
    public String name;
    public String text;
    public String[] lines;
    public int value;
    public short attack;
    public short defense;
    public short speed;
    public byte kind;
    public short range;
    public byte flagA;
    public byte flagB;
    public byte flagC;
    public byte flagD;
    public byte frameA;
    public byte frameB;
    public byte frameC;
    public byte frameD;
    public byte frameE;
    public byte frameF;
    public byte[] bytesA;
    public byte[] bytesB;
    public byte[][] tableA;
    public byte[][] tableB;
    public byte level;
    public boolean enabled;
}
