/*
 * Holds one template's data with no behaviour; public fields keep Java defaults (null, zero,
 * false) until assigned.
 */
package unnamed;

/** A task template: a record of task.tbd (GameCanvas.loadTaskTemplates). */
public class PotionDef {
    public short id;
    public String name;
    public String description;
    public boolean isMaster;
    public byte kind;
    public short[] ids;
    public short[] values;
    public short cost;
    public short duration;
    public short[] rangesA;
    public short[] rangesB;
    public short[] amountsA;
    public short[] amountsB;
    public String note;
}
