/*
 * Runs one level on a daemon thread that ticks about every 33 ms. Each tick launches waves, moves
 * enemies, missiles, sparks, beams, clouds and effects, counts lost lives and rewards, then draws
 * the whole board into one off-screen buffer that paintContent copies to the screen. setComponents
 * must come before start(), which needs the wave, mode, tab and control panels. Mouse handlers,
 * the public fire and effect calls from towers and the loop all lock on this object, so the lists
 * change only under that lock. clear() ends the loop by nulling the thread field. Hint dialogs
 * queue up, and only the front one is on the panel while ticks stop.
 */
import com.playray.client.SPanel;
import com.playray.tools.Tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RadialGradientPaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The board: runs a level (waves, towers, shots, specials) on its own thread, 30 ticks a second
 */
public class Stage extends SPanel implements Runnable, MouseListener, MouseMotionListener {
    // Guard flags the other classes read; 0 keeps their normal path
    public static int controlFlag;
    public static int debugFlag;
    public static int loopGuard;
    public static int mode;
    public static int stopFlag;

    private GameContext context;
    private GameView view;
    private PlaybackController waves;
    private ModePanel modePanel;
    private TabPanel tabPanel;
    private ControlPanel controlPanel;

    private LevelLayout layout;
    private Image background;
    private MusicController music;
    private BufferedImage buffer;
    private Graphics2D canvas;
    private StringBuffer log;

    /**
     * The loop runs only while this field holds the running thread, so clear() setting it to null,
     * or start() replacing it, ends the old loop after its current pass.
     */
    private volatile Thread thread;
    private boolean paused;
    private boolean won;

    private LinkedList<Piece> pieces = new LinkedList<Piece>();
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    private LinkedList<Enemy> incoming = new LinkedList<Enemy>(); // enemies of the wave still above the board
    private LinkedList<Enemy> bosses = new LinkedList<Enemy>();
    private LinkedList<Missile> missiles = new LinkedList<Missile>();
    private LinkedList<SparkAnimation> sparks = new LinkedList<SparkAnimation>();
    private LinkedList<AimLine> beams = new LinkedList<AimLine>();
    private LinkedList<FloatingSprite2> clouds = new LinkedList<FloatingSprite2>();
    private LinkedList<ExplosionEffect2> explosions = new LinkedList<ExplosionEffect2>();
    private LinkedList<Splatter> splatters = new LinkedList<Splatter>();
    private LinkedList<FloatingText> floatingTexts = new LinkedList<FloatingText>();
    private LinkedList<double[]> sparkles = new LinkedList<double[]>(); // x, y, dx, dy, ticks left, kind
    private LinkedList<double[]> lights = new LinkedList<double[]>(); // x, y, size, intensity, core, r, g, b
    private LinkedList<DialogPanel> dialogs = new LinkedList<DialogPanel>();

    private Piece placing;
    private ExplosionEffect blast;
    private TargetEffect target;
    private FadeEffect freeze;
    private RandomEvent storm;
    private double speed = 1.0;

    private int wave;
    private boolean lastWave;
    /**
     * Type 3, for example, is bit 1 << 3 = 8; a type's badge is shown only while its bit is still
     * clear.
     */
    private int shownTypes; // enemy types already introduced, one bit each
    private int mouseX = -1, mouseY = -1; // on the board (panel minus its 7 pixel rim), -1 outside

    public Stage(GameContext context, GameView view) {
        this.context = context;
        this.view = view;

        // Cells are drawn at 7 + 22 * index, so the 20 x 18 board of 22 pixel cells sits inside a
        // 7 pixel rim.
        setSize(455, 410);

        layout = new LevelLayout(view.getLevel());
        background = context.applet.getLargeImage(view.getLevel());
        music = new MusicController(context);
        // Every frame is drawn into this buffer by draw(), and paintContent only copies it, so
        // Swing painting never walks the game lists.
        buffer = new BufferedImage(455, 410, BufferedImage.TYPE_INT_RGB);
        canvas = buffer.createGraphics();
        MainApplet.applyRenderingHints(canvas);
        log = new StringBuffer();

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void setComponents(PlaybackController waves, ModePanel modePanel, TabPanel tabPanel, ControlPanel controlPanel) {
        this.waves = waves;
        this.modePanel = modePanel;
        this.tabPanel = tabPanel;
        this.controlPanel = controlPanel;
    }

    /**
     * Needs setComponents first, since the wave, mode and control panels are used here.
     */
    public synchronized void start() {
        waves.start();
        modePanel.startLevel();
        controlPanel.showPauseButton();
        controlPanel.updatePauseLabel(false);
        music.setMusicPlaying(true);

        thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Nulling the thread stops the loop; lights are not cleared here because draw() empties them
     * each frame.
     */
    public synchronized void clear() {
        thread = null;
        music.stopAll();

        pieces.clear();
        enemies.clear();
        incoming.clear();
        bosses.clear();
        missiles.clear();
        sparks.clear();
        beams.clear();
        clouds.clear();
        explosions.clear();
        splatters.clear();
        floatingTexts.clear();
        sparkles.clear();
        dialogs.clear();
        removeAll();

        placing = null;
        blast = null;
        target = null;
        freeze = null;
        storm = null;
    }

    public void run() {
        // Fixed step timing: next moves on by 33 ms a frame, giving about 30 frames a second.
        long next = System.currentTimeMillis();

        while (thread == Thread.currentThread()) {
            // the pause option: the level pauses when the pointer leaves the game
            if (context.settings.autoPause && !paused && context.applet.getMousePosition(true) == null) togglePause();

            synchronized (this) {
                // Paused or with a dialog open the game stands still, but the board is still drawn
                // so it stays on screen.
                if (!paused && dialogs.isEmpty()) tick();
                // tick() may have called clear() after lost lives, nulling the thread; then no
                // more frames are drawn.
                if (thread == Thread.currentThread()) {
                    music.setMusicPlaying(true); // follows the music option
                    draw();
                }
                // The front dialog is redrawn every frame because it sits over the buffer that was
                // just drawn again.
                if (!dialogs.isEmpty()) dialogs.getFirst().repaint();
            }
            repaint();

            long wait = (next += 33) - System.currentTimeMillis();
            // When the loop falls behind by more than 330 ms (ten frames) the schedule is reset
            // instead of being caught up: with wait = -500, next grows by 500 and equals now, and
            // the sleep below is 1 ms.
            if (wait < -330) next -= wait;
            Tools.sleep(Math.max(wait, 1));
        }
    }

    public void paintContent(Graphics2D g) {
        g.drawImage(buffer, 0, 0, this);
    }

    public BufferedImage getBufferImage() {
        return buffer;
    }

    // The one input check of the panels: the level runs, not paused, no dialog open
    public boolean isActive() {
        return thread != null && !paused && dialogs.isEmpty();
    }

    /**
     * True while the level runs and is not won yet.
     */
    public boolean needsLeaveConfirm() {
        return thread != null && !won;
    }

    public synchronized void togglePause() {
        if (thread == null) return;

        paused = !paused;
        controlPanel.updatePauseLabel(paused);
    }

    /**
     * Works with show(): only the first queued dialog is ever a child, so removing it puts the
     * next one on the panel.
     */
    public synchronized void dismiss() {
        if (dialogs.isEmpty()) return;

        remove(dialogs.removeFirst());
        if (!dialogs.isEmpty()) add(dialogs.getFirst());
    }

    public StringBuffer getLog() {
        return log;
    }

    public String getLogText() {
        return log.toString();
    }

    // Sends the next wave now: the rest of an incoming wave no longer holds up the round timer,
    // else the round timer is run down by the given ticks; these ticks are the bonus
    public synchronized void sendNextWave(int ticks) {
        // With part of the wave still above the board and not the final wave, those enemies leave
        // the incoming list (they stay in enemies) and the next wave is started at once.
        if (!incoming.isEmpty() && !lastWave) {
            incoming.clear();
            waves.nextWave();
        } else {
            int next = -1;
            // Polls the wave timer up to ticks times until a wave number of 1 or more comes; with
            // ticks = 90 and none coming, it returns without any bonus.
            for (int i = 0; i < ticks && next < 1; i++) next = waves.pollNextWave();
            if (next < 1) return;
            launch(next);
        }
        waves.addScore(ticks);
    }

    public synchronized void startPlacing(int kind) {
        placing = new Piece(context, view, this, kind);
        // Places the new piece at the pointer at once, before the mouse moves again.
        placing.cellAt(mouseX, mouseY);
        tabPanel.setSelected(placing);
    }

    public synchronized void cancelPlacement() {
        placing = null;
    }

    public boolean showsSelectionHint() {
        return placing == null && !pieces.isEmpty();
    }

    // Sells a tower, or cancels one being built for its build refund
    public synchronized void removePiece(Piece piece) {
        pieces.remove(piece);
        dropBeams(piece);
        view.addMoney(piece.getPhase() == 1 ? piece.getPendingRefund() : piece.getSellValue());
        view.playSound(strings[7]);
    }

    public void pieceBuilt() {
        tabPanel.refreshGrid();
    }

    public void beamTowerBuilt() {
        retargetBeams();
    }

    public synchronized void pieceSwitchedOff(Piece piece) {
        dropBeams(piece);
    }

    // All lasers pick their targets anew
    public synchronized void retargetBeams() {
        // With null every beam is dropped, so each laser tower picks a target again on its next
        // fireBeam.
        dropBeams(null);
    }

    public void showResearchDone(int type) {
        show(new LevelPanel(context, this, type));
    }

    // The store specials: 0 blast (aimed at a point), 1 target (aimed at an enemy), 2 freeze, 3 storm
    public synchronized void startSpecial(JitterCounter special) {
        // power is the highest health of any enemy, 0 when there are none; blast and storm are
        // built with it.
        JitterCounter power = new JitterCounter(0);
        for (Enemy e : enemies) {
            if (e.getHealth() > power.getValue()) power.setValue(e.getHealth());
        }

        switch (special.getValue()) {
        case 0:
            blast = new ExplosionEffect(context, view, this, power);
            break;
        case 1:
            target = new TargetEffect(context, view, this, music);
            break;
        case 2:
            freeze = new FadeEffect(context, view, this);
            break;
        // Any value other than 0, 1 or 2 starts a storm.
        default:
            storm = new RandomEvent(context, view, this, power);
        }
    }

    // Drops the special still being aimed
    public synchronized void dropAimedSpecial() {
        // Only specials not started yet are dropped; running ones play on.
        if (blast != null && blast.isAiming()) blast = null;
        if (target != null && target.isAiming()) target = null;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public Enemy enemyAtPointer(int range) {
        // Targeting mode 2 is used; mouseX below 0 means the pointer is off the board.
        return mouseX < 0 ? null : pick(mouseX, mouseY, range, 2, null);
    }

    // A missile of the tower type's kind at the best enemy in range; kind < 0 hits at once
    public boolean fireMissile(double x, double y, int damage, int range, int kind, boolean boosted, int targetingMode, boolean alreadyFiring) {
        Enemy e = pick(x, y, range, targetingMode, null);
        if (e == null) return false;

        // With kind below 0 there is no missile: the enemy takes the damage as hit kind 0 right
        // away.
        if (kind < 0) {
            e.takeHit(0, damage);
            return true;
        }

        double[] aim = Missile.aimPoint(kind, x, y, e);
        // The aim point from Missile is handed to the enemy's repel before the missile is made
        // toward it.
        e.repel(x, y, kind, aim);
        missiles.add(new Missile(context.images, this, kind, boosted, x, y, aim[0], aim[1], e));

        // a tower that keeps on firing stays quiet
        if (!alreadyFiring && Missile.fireSounds[kind] != null) view.playSound(strings[0] + Missile.fireSounds[kind] + strings[1]);
        return true;
    }

    // A cloud from the tower while any enemy is in range
    public boolean releaseCloud(double x, double y, int range, Piece piece) {
        if (pick(x, y, range, 0, null) == null) return false;

        clouds.add(new FloatingSprite2(context.images, this, piece));
        return true;
    }

    // A beam from the tower to the best enemy anywhere; it holds on until that enemy is gone
    public boolean fireBeam(double x, double y, Piece piece, int targetingMode) {
        for (AimLine b : beams) {
            // A tower that already has a beam keeps it and reports firing without looking for a
            // new target.
            if (b.getPiece() == piece) return true;
        }

        // Range -1 lets pick take an enemy anywhere on the board.
        Enemy e = pick(x, y, -1, targetingMode, null);
        if (e == null) return false;

        e.addBeam(1);
        beams.add(new AimLine(context.images, this, piece, e));
        return true;
    }

    // Sparks from the tower to at most count enemies in range, best first, counted by one tally
    public boolean fireSparks(double x, double y, Piece piece, int targetingMode, int count, int range) {
        LinkedList<Enemy> hit = new LinkedList<Enemy>();
        Tally tally = new Tally(view);

        while (hit.size() < count) {
            // Passing hit as the skip list means each enemy gets at most one spark; the loop ends
            // at count or when no enemy is left in range, and a count of 0 fires nothing.
            Enemy e = pick(x, y, range, targetingMode, hit);
            if (e == null) break;

            hit.add(e);
            sparks.add(new SparkAnimation(context.images, this, piece, e, tally));
        }

        return !hit.isEmpty();
    }

    public void drawRange(Graphics2D g, int x, int y, int damage, int range, int upgradedRange, boolean switchedOff) {
        Color c = switchedOff ? Color.GRAY : Color.WHITE;

        // Fill alpha is 16 + damage capped at 64: damage 30 gives 46, damage 60 gives 64, negative
        // damage gives 16.
        g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.min(16 + Math.max(damage, 0), 64)));
        g.fillOval(x - range, y - range, 2 * range, 2 * range);
        g.setColor(c);
        g.drawOval(x - range, y - range, 2 * range, 2 * range);

        // The green ring of the upgraded range is drawn only when it differs from the current
        // range.
        if (upgradedRange == range) return;

        g.setColor(Color.GREEN);
        g.drawOval(x - upgradedRange, y - upgradedRange, 2 * upgradedRange, 2 * upgradedRange);
    }

    public void addExplosion(ExplosionEffect2 effect) {
        explosions.add(effect);
    }

    // A goo shell: splash damage and a splatter that slows enemies, a wide one for a wide splash
    public void addGooSplash(int damage, double x, double y, int radius) {
        addAreaDamage(4, x, y, radius, damage);

        // A radius over 30 makes the wide splatter.
        splatters.add(new Splatter(context, x, y, radius > 30));
        // At most 60 splatters are kept; the oldest one goes first.
        if (splatters.size() > 60) splatters.removeFirst();
    }

    public void addAreaDamage(int kind, double x, double y, double radius, int damage) {
        for (Enemy e : enemies) {
            double[] p = e.getPosition();
            // Only enemies on the board are hit, and one exactly at the radius counts as inside.
            if (e.isOnBoard() && Tools.getDistance(x, y, p[0], p[1]) <= radius) e.takeHit(kind, damage);
        }
    }

    public void addExplosion(double x, double y, boolean big) {
        // Type 4 for a big explosion, 3 otherwise; the point is rounded to the nearest pixel.
        explosions.add(new ExplosionEffect2(context.images, this, big ? 4 : 3, (int)(x + 0.5), (int)(y + 0.5)));
    }

    public void addExplosion(int x, int y, int radius) {
        double a = Math.random() * Math.PI * 2;
        // The distance is uniform in the radius, so these explosions gather toward the centre.
        double d = Math.random() * radius;
        explosions.add(new ExplosionEffect2(context.images, this, 4, (int)(x + d * Math.cos(a)), (int)(y + d * Math.sin(a))));
    }

    // The lights, drawn over the board at the end of each frame (x, y on the panel)
    public void addGlow(int x, int y, int size, double intensity, double core, int r, int g, int b) {
        // The list is emptied at the end of every draw, so a light shows for one frame only and
        // must be added again each tick.
        lights.add(new double[] {x, y, size, intensity, core, r, g, b});
    }

    // Sparkles that hit every enemy within radius by their count
    public void addSparkles(int kind, int x, int y, int radius, int count) {
        sparkle(kind, x, y, radius, count);
        addAreaDamage(kind, x, y, radius, count);
    }

    // Sparkles at random places on the board, each hitting the enemies it lands on
    public void addScatteredSparkles(int kind, int count, int power) {
        for (int i = 0; i < count; i++) {
            // Anywhere on the 440 x 396 board; each sparkle hits the enemies within 11 pixels by
            // power.
            double x = Math.random() * 440;
            double y = Math.random() * 396;

            sparkle(kind, x, y, 0, 1);
            addAreaDamage(kind, x, y, 11, power);
        }
    }

    // Sparkles only to be seen
    public void addSparklesAround(int kind, double x, double y, double radius, int count) {
        sparkle(kind, x, y, radius, count);
    }

    // Sparks of a cloud, a light hit on the enemies within radius
    public void addCloudSparks(int kind, double x, double y, double radius, int count) {
        sparkle(kind, x, y, radius, count);
        addAreaDamage(kind, x, y, radius, 1);
    }

    public void addStormSparkles(int count, int x, int y, double radius) {
        // Kind 9, with no damage.
        sparkle(9, x, y, radius, count);
    }

    // A band of sparkles across the board that hits the enemies in it by their count
    public void addSparkleBand(int kind, int y, double spread, int count) {
        for (int i = 0; i < count; i++) sparkle(kind, Math.random() * 440, y + (Math.random() * 2 - 1) * spread, 0, 1);

        for (Enemy e : enemies) {
            // Enemies on the board whose y lies within spread of the band take damage equal to
            // count.
            if (e.isOnBoard() && Math.abs(e.getPosition()[1] - y) <= spread) e.takeHit(kind, count);
        }
    }

    public synchronized void mousePressed(MouseEvent e) {
        // The pointer is updated first, so even a click that is ignored while inactive leaves the
        // position right.
        mouseMoved(e);
        if (!isActive()) return;

        // A special waiting for its aim takes the click before placing or selecting; once it
        // starts, the store is reset.
        if (blast != null && blast.start(mouseX, mouseY) || target != null && target.start()) {
            modePanel.resetStore();
            return;
        }

        if (placing != null) {
            if (!place()) view.playIllegalSound();
            return;
        }

        Piece hit = null;
        for (Piece p : pieces) {
            // When pieces overlap the last one in the list wins; no hit gives null and clears the
            // selection.
            if (p.containsPoint(mouseX, mouseY)) hit = p;
        }
        tabPanel.setSelected(hit);
    }

    public synchronized void mouseMoved(MouseEvent e) {
        // The 7 pixel rim is taken off, so the board starts at 0, 0.
        mouseX = e.getX() - 7;
        mouseY = e.getY() - 7;

        if (placing != null) placing.cellAt(mouseX, mouseY);
    }

    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }

    public synchronized void mouseExited(MouseEvent e) {
        mouseX = -1;
        mouseY = -1;

        // Cell -1, -1 takes the piece being placed off the board while the pointer is outside.
        if (placing != null) placing.setCell(-1, -1);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    private void tick() {
        // launch ignores numbers below 1, so most ticks start no wave.
        launch(waves.pollNextWave());

        // incoming is in spawn order, so enemies enter from its front; when the last of a wave
        // enters and it is not the final wave, the timer for the next one starts.
        while (!incoming.isEmpty() && incoming.getFirst().isOnBoard()) {
            incoming.removeFirst();
            waves.enemyEntered();
            if (incoming.isEmpty() && !lastWave) waves.nextWave();
        }

        modePanel.refreshProgress();
        tabPanel.updateProgress();

        // The traps are collected after each piece's update and handed to every enemy's update
        // below.
        LinkedList<Piece> traps = new LinkedList<Piece>();
        for (Piece p : pieces) {
            p.update();
            if (p.isBuiltTrap()) traps.add(p);
        }

        for (Iterator<Missile> i = missiles.iterator(); i.hasNext();) {
            Missile m = i.next();
            // A missile still flying stays; one that is done becomes an explosion and gives its
            // score.
            if (m.move()) continue;

            i.remove();
            explosions.add(new ExplosionEffect2(context.images, this, m.getType(), m));
            waves.addScore(m.getScore());
            if (Missile.hitSounds[m.getType()] != null) view.playSound(strings[0] + Missile.hitSounds[m.getType()] + strings[2]);
        }

        for (Iterator<SparkAnimation> i = sparks.iterator(); i.hasNext();) {
            SparkAnimation s = i.next();
            // A spark ends when its target has left the enemy list or its update returns false,
            // and finish() is then called on it.
            if (enemies.contains(s.getTarget()) && s.update()) continue;

            i.remove();
            s.finish();
        }

        for (Iterator<AimLine> i = beams.iterator(); i.hasNext();) {
            AimLine b = i.next();
            if (b.getEnemy().isDead() || !enemies.contains(b.getEnemy()) || !b.update()) i.remove();
        }

        for (Iterator<FloatingSprite2> i = clouds.iterator(); i.hasNext();) {
            if (!i.next().advance()) i.remove();
        }

        for (Iterator<ExplosionEffect2> i = explosions.iterator(); i.hasNext();) {
            if (!i.next().advance()) i.remove();
        }

        for (Iterator<double[]> i = sparkles.iterator(); i.hasNext();) {
            double[] s = i.next();
            s[0] += s[2];
            s[1] += s[3];
            // Index 4 counts ticks down from 30, so each sparkle lives 30 ticks.
            if (--s[4] <= 0) i.remove();
        }

        for (Iterator<FloatingText> i = floatingTexts.iterator(); i.hasNext();) {
            if (!i.next().update()) i.remove();
        }

        if (blast != null && !blast.update()) blast = null;
        if (target != null && !target.update()) {
            target = null;
            music.setTargetMusicPlaying(false);
        }
        if (freeze != null && !freeze.tick()) freeze = null;
        if (storm != null && !storm.tick()) storm = null;

        int lost = 0;
        for (Iterator<Enemy> i = enemies.iterator(); i.hasNext();) {
            Enemy e = i.next();

            e.setSpeed(speed);
            // When update returns false the enemy pays its reward and is removed; otherwise it
            // stays unless it got lost.
            if (e.update(traps, splatters, speed >= 1.0)) {
                double[] p = e.getPosition();

                // the boss wrecks the towers on the road it walks over
                if (bosses.contains(e)) {
                    for (Piece t : pieces) {
                        if (t.containsPoint((int) p[0], (int) p[1])) t.wreck();
                    }
                }

                // Enemies not yet on the board stay; one on the board that is past -22..462 in x
                // or -22..418 in y is lost, so a position of 470, 200 costs one life.
                if (!e.isOnBoard() || p[0] >= -22 && p[0] <= 462 && p[1] >= -22 && p[1] <= 418) continue;
                lost++;
            } else {
                reward(e);
            }
            i.remove();
        }

        if (lost > 0) {
            view.playSound(strings[3]);

            // When loseLives returns false the level is lost: it finishes and clear() stops the
            // loop, so nothing else this tick runs.
            if (!waves.loseLives(new JitterCounter(lost))) {
                view.playSound(strings[4]);
                view.finish(false);
                clear();
                return;
            }
        }

        // The level is won once the final wave has fully entered and every enemy is gone; won
        // keeps this from running twice.
        if (lastWave && !won && incoming.isEmpty() && enemies.isEmpty()) {
            won = true;
            view.playSound(strings[5]);
            view.checkAchievements(wave + 1);
            view.finish(true);
        }
    }

    // All enemies of the wave at once, one behind the other above the board (behind any still there), by the wave's gap
    private void launch(int nextWave) {
        if (nextWave < 1) return;

        wave = nextWave;
        // A boss wave is the final one: its enemies also go into bosses and no wave follows.
        lastWave = Enemy.isBossWave(nextWave);

        // The gap is in pixels: a wave gap of 1.5 gives 45.
        double gap = Enemy.getWaveGap(nextWave) * 30;
        double top = -22;
        for (Enemy e : enemies) {
            // Off-board enemies push the start higher: with one at y = -100 and a gap of 45, top
            // is -145 and the new enemies stand at -145, -190 and so on.
            if (!e.isOnBoard()) top = Math.min(top, e.getPosition()[1] - gap);
        }

        for (int i = 0; i < Enemy.getWaveSize(nextWave); i++) {
            Enemy e = new Enemy(context, view, this, layout, nextWave, top - i * gap, i);
            enemies.add(e);
            incoming.add(e);
            if (lastWave) bosses.add(e);
        }

        view.checkAchievements(nextWave);
        view.playSound(strings[8]);

        int type = Enemy.getWaveType(nextWave);
        // An enemy type with an ability gets its badge dialog only the first time it comes.
        if (Enemy.hasAbility(type) && (shownTypes & 1 << type) == 0) {
            shownTypes |= 1 << type;
            show(new StageBadgePanel(context, this, type));
        }
        if (lastWave) show(new InfoPanel2(context, this));
    }

    private void reward(Enemy e) {
        JitterCounter money = new JitterCounter(e.getBounty());
        // The bounty is scaled by the enemy before it is paid, and the same amount goes to money
        // and score.
        e.scaleBounty(money);

        view.addMoney(money.getValue());
        waves.addScore(money.getValue());

        double[] p = e.getPosition();
        floatingTexts.add(new FloatingText(context, "+" + money.getValue(), 0, (int) p[0], (int) p[1]));
    }

    private boolean place() {
        int[] cell = placing.cellAt(mouseX, mouseY);
        if (cell == null) return false;
        // Cell-filling types need a floor cell; the other types need a corner.
        if (!(Piece.fillsCell(placing.getType()) ? layout.isFloor(cell[0], cell[1]) : layout.isCorner(cell[0], cell[1]))) return false;

        int[] pos = placing.getPixelPosition();
        for (Piece p : pieces) {
            // Another piece covering the point 11 pixels in, half a cell, blocks the spot.
            if (p.containsPoint(pos[0] + 11, pos[1] + 11)) return false;
        }

        // Only after every check passes is the price taken; a failed buy leaves the piece being
        // placed.
        if (!view.tryBuy(context.registry.getValue(1, placing.getType()))) return false;

        placing.start();
        pieces.add(placing);
        tabPanel.setSelected(placing);
        placing = null;

        view.playSound(strings[6]);
        return true;
    }

    // The best enemy on the board by the targeting mode within range (any range when below 0), none of skip
    private Enemy pick(double x, double y, double range, int targetingMode, LinkedList<Enemy> skip) {
        Enemy best = null;

        for (Enemy e : enemies) {
            double[] p = e.getPosition();
            // Enemies off the board, dead ones and those in skip are never picked.
            if (!e.isOnBoard() || e.isDead() || skip != null && skip.contains(e)) continue;
            if (range >= 0 && Tools.getDistance(x, y, p[0], p[1]) > range) continue;

            // Each candidate is checked against the best so far by isOutrankedBy with the mode and
            // tower position.
            if (best == null || best.isOutrankedBy(e, targetingMode, x, y)) best = e;
        }

        return best;
    }

    private void dropBeams(Piece piece) {
        for (Iterator<AimLine> i = beams.iterator(); i.hasNext();) {
            // A null piece matches every beam.
            if (i.next().getPiece() == piece || piece == null) i.remove();
        }
    }

    private void sparkle(int kind, double x, double y, double radius, int count) {
        for (int i = 0; i < count; i++) {
            double a = Math.random() * Math.PI * 2;
            // The square root spreads points evenly over the disc; radius 0 puts every sparkle at
            // the centre, and the speeds lie in -0.5 to 0.5 a tick.
            double d = radius * Math.sqrt(Math.random());
            sparkles.add(new double[] {x + d * Math.cos(a), y + d * Math.sin(a), Math.random() - 0.5, Math.random() - 0.5, 30, kind});
        }
    }

    private void show(DialogPanel dialog) {
        // With hints switched off no dialog is ever queued, so ticks never stop for one.
        if (!context.settings.showHints) return;

        dialog.setLocation(52, 90);
        dialogs.add(dialog);
        // Only the first queued dialog is added to the panel; dismiss() brings on the others one
        // by one.
        if (dialogs.size() == 1) add(dialog);
    }

    private void draw() {
        Graphics2D g = canvas;

        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 455, 410);
        g.drawImage(background, 0, 0, this);

        // the road and the rocks, where no cell-filling tower stands
        g.setColor(new Color(0, 0, 0, 72));
        for (int y = 0; y < 18; y++) {
            for (int x = 0; x < 20; x++) {
                // Every cell that is not floor is darkened.
                if (!layout.isFloor(x, y)) g.fillRect(7 + 22 * x, 7 + 22 * y, 22, 22);
            }
        }

        // where the tower being placed may go
        if (placing != null && context.settings.showGrid) {
            boolean fillsCell = Piece.fillsCell(placing.getType());
            // Corner pieces sit 11 pixels, half a cell, off the cell grid, hence 18 instead of 7.
            int offset = fillsCell ? 7 : 18;

            g.setColor(new Color(255, 255, 255, 48));
            for (int y = 0; y < 18; y++) {
                for (int x = 0; x < 20; x++) {
                    if (fillsCell ? layout.isFloor(x, y) : layout.isCorner(x, y)) g.drawRect(offset + 22 * x, offset + 22 * y, 21, 21);
                }
            }
        }

        for (Splatter s : splatters) s.drawScribble(g);
        for (Piece p : pieces) p.draw(g, this, context.settings.showGrid);
        for (Enemy e : enemies) e.draw(g, this, paused);
        for (Missile m : missiles) m.draw(g, this);
        for (FloatingSprite2 c : clouds) c.render(g, this);
        for (AimLine b : beams) b.draw(g, this);
        for (SparkAnimation s : sparks) s.drawSparks(g, this);
        for (ExplosionEffect2 e : explosions) e.draw(g, this);

        for (double[] s : sparkles) {
            // Alpha is ticks left times 8, so a sparkle fades from 240 down to 8.
            int a = (int) (s[4] * 8);
            g.setColor(s[5] == 3 ? new Color(96, 255, 96, a) : new Color(255, 255, 192, a));
            // The 7 pixel rim is added back, since sparkles use board positions.
            g.fillRect((int) (7 + s[0]), (int) (7 + s[1]), 2, 2);
        }

        if (placing != null) placing.draw(g, this, false);
        for (FloatingText t : floatingTexts) t.paint(g);

        // Specials are drawn last but for the lights; the blast gets the buffer itself and the
        // pointer so it can work on the drawn board.
        if (blast != null) blast.paint(buffer, g, mouseX, mouseY);
        if (target != null) target.paint(buffer, g);
        if (freeze != null) freeze.paintOverlay(g);

        if (context.settings.glowEffects) {
            for (double[] l : lights) {
                // The radius is at least 1, the intensity is clamped to 0..1 for the alpha, and
                // the core to 0.01..0.99 because RadialGradientPaint needs fractions 0, core, 1 to
                // rise strictly.
                float r = (float) Math.max(l[2], 1);
                Color c = new Color((int) l[5], (int) l[6], (int) l[7], (int) (255 * Math.max(Math.min(l[3], 1), 0)));
                float core = (float) Math.max(Math.min(l[4], 0.99), 0.01);

                g.setPaint(new RadialGradientPaint((float) l[0], (float) l[1], r, new float[] {0, core, 1},
                        new Color[] {c, c, new Color(c.getRed(), c.getGreen(), c.getBlue(), 0)}));
                g.fillOval((int) (l[0] - r), (int) (l[1] - r), (int) (2 * r), (int) (2 * r));
            }
        }
        // Emptied even when glow effects are off, so the list cannot grow.
        lights.clear();
    }

    /**
     * The sound names handed to playSound, built when the class loads; entries 0 with 1 or 2 wrap
     * the missile fire and hit sound names.
     */
    private static final String[] strings = {
            decode(toChars("d/j,}")), decode(toChars("H!l*G")), decode(toChars("H/l,")), decode(toChars("{\"d3")),
            decode(toChars("{(v,")), decode(toChars("`(k")), decode(toChars("g+d;G")), decode(toChars("d\"i4")),
            decode(toChars("`&s="))};

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string has its char XOR'd with 34 here before decode; longer strings
        // pass through unchanged.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 34);
        }

        return chars;
    }

    // XOR-unmasks an encoded string with a repeating five-value key
    private static String decode(char[] s) {
        char[] chars = s;
        // The array is changed in place, the key picked by index modulo 5.
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 23;
                break;
            case 1:
                chars[i] ^= 71;
                break;
            case 2:
                chars[i] ^= 5;
                break;
            case 3:
                chars[i] ^= 88;
                break;
            default:
                chars[i] ^= 34;
                break;
            }
        }

        // intern() returns the shared canonical instance of the string.
        return new String(chars).intern();
    }
}
