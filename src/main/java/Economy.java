/**
 * The stage's gold and population. Population counts the soldiers of the units standing; the
 * endless stage sells 5 more room for popPrice gold.
 */
public final class Economy {
    public int gold;
    public int pop;
    public int maxPop;
    public int popPrice;
    private GameCanvas2 game;

    public Economy(GameCanvas2 game) {
        this.game = game;
    }

    /** Starting gold from the stage's tuning; each stage cleared gives 2 more room. */
    public void init() {
        gold = game.app.data.startGold;
        pop = 0;
        maxPop = 10 + 2 * game.app.data.progress;
        popPrice = 5000;
    }

    /** Takes cost when there is enough gold; false otherwise. */
    public boolean pay(int cost) {
        if (gold < cost) {
            return false;
        }
        gold -= cost;
        return true;
    }

    /** Takes room for n soldiers when it is free; false otherwise. */
    public boolean takePop(int n) {
        if (pop + n > maxPop) {
            return false;
        }
        pop += n;
        return true;
    }

    public void addGold(int amount) {
        gold += amount;
    }

    /** Room for n more soldiers. */
    public void addMaxPop(int n) {
        maxPop += n;
    }

    public void freePop(int n) {
        pop -= n;
    }
}
