package unnamed;

public class ItemRecord2 {
    // This defines an ItemRecord
    public short id;
    public String title;
    public String description;
    public String[] tags;
    public byte kind;
    public byte level;
}
