package unnamed;

/**
 * An npc.tbd record, the template of a map object (Actor): id, title = its name, description = its .a2 sprite under
 * /action/, tags = that sprite's pictures, kind = the object type (Actor.direction), level = a type code some objects
 * are told apart by (60: a pickup that holds 斗气, GameCanvas.findWorkerUnit).
 */
public class ItemRecord2 {
    public short id;
    public String title;
    public String description;
    public String[] tags;
    public byte kind;
    /**
     * A byte, so codes above 127 cannot be stored; 60 is the pickup code noted above.
     */
    public byte level;
}
