package unnamed;

/** One entry of an encounter: a monster, its pick weight and level, its stats and its drop table. */
public class Enemy {
    public ActionData data;
    public FrameData drops;
    public int weight;
    public int level;

    /**
     * Stats and drop table are looked up by the same id; setLevel can change the level afterwards.
     */
    public Enemy(int id, int weight, int level) {
        this.data = GameCanvas.findEnemy(id);
        this.drops = GameCanvas.findDrops(id);
        this.weight = weight;
        this.level = level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
