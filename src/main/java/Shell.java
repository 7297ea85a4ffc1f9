import javax.microedition.lcdui.Graphics;

/**
 * A unit's shot, flying 12 px a tick at its target. On arrival it explodes; area types (2, 5,
 * 6, 8, 9) hurt every enemy they can hit within 40 px, the others only their target.
 */
public final class Shell {
    /** Projectile (index into projSprites) and explosion (index into explodeSprites) by unit type. */
    private static final byte[] PROJECTILE = {0, 0, 2, 0, 0, 0, 1, 3, 1, 4, 0, 0};
    private static final byte[] EXPLOSION = {0, 0, 1, 0, 0, 1, 2, 7, 1, 3, 0, 0};
    private int x;
    private int y;
    private int targetX;
    private int targetY;
    private int attack;
    private byte type;
    private Enemy target;
    private GameCanvas2 game;
    private AnimPlayer anim;

    public Shell(GameCanvas2 game, Unit unit, Enemy target) {
        this.game = game;
        this.target = target;
        type = unit.type;
        attack = Unit.getAttack(type, unit.level);
        x = unit.fxX;
        y = unit.fxY;
        targetX = target.posX;
        targetY = target.posY;
        anim = new AnimPlayer(game.projSprites[PROJECTILE[type]]);
    }

    public void update() {
        if (target.hp > 0) {
            targetX = target.posX;
            targetY = target.posY;
        }
        int dx = targetX - x;
        int dy = targetY - y;
        int distance = Math.max(Math.abs(dx), Math.abs(dy));
        if (distance > 12) {
            x += dx * 12 / distance;
            y += dy * 12 / distance;
            return;
        }
        game.shells.remove(this);
        game.effects.add(new Effect(game, EXPLOSION[type], targetX, targetY));
        if (type == 2 || type == 5 || type == 6 || type == 8 || type == 9) {
            for (int i = game.enemies.size - 1; i >= 0; i--) {
                Enemy enemy = (Enemy) game.enemies.get(i);
                if (Math.abs(enemy.posX - targetX) <= 40 && Math.abs(enemy.posY - targetY) <= 40
                        && Unit.canHit(type, enemy.type)) {
                    enemy.hurt(attack, type);
                }
            }
        } else if (target.hp > 0) {
            target.hurt(attack, type);
        }
    }

    public void paint(Graphics g) {
        anim.draw(g, x - game.camX, y - game.camY);
    }
}
