package unnamed;

/** A task in the quest log (GameCanvas.globalList): its template and state (0 new, 1 accepted, 2 done). */
public class QueuedItem {
    public PotionDef item;
    public byte state;

    public QueuedItem(PotionDef item) {
        this.item = item;
    }

    public String toString() {
        if (this.state == 2) {
            return this.item.name + "(完成)";
        }

        return this.item.name;
    }
}
