package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.task.Fight;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Fights beside the player: the mob the player hits draws Borya in, and a mob after the player
 * grazes him. World area around (30000, 0); each test 100 blocks further along z.
 */
class FightTest {
    static final int X = 30000;
    private final List<class_1297> mine = new ArrayList<>();

    private static class_3218 world() {
        return TestGame.get().world;
    }

    private static class_1657 player() {
        return TestGame.get().player;
    }

    /** A floor around (X, z) on a morning, the player standing at X + px. */
    private static void ground(int z, double px) {
        TestGame.floor(X, z, 16);
        world().method_29199(1000);
        player().method_5814(X + px, 64, z + 0.5);
    }

    private BoryaEntity borya(int z) {
        BoryaEntity b = TestGame.borya(X + 0.5, z + 0.5);
        mine.add(b);
        return b;
    }

    private class_1642 zombie(double x, double z) {
        class_1642 zombie = class_1299.field_6051.method_5883(world());
        zombie.method_5814(x, 64, z);
        world().method_8649(zombie);
        mine.add(zombie);
        return zombie;
    }

    @AfterEach
    void away() {
        mine.forEach(class_1297::method_31472);
        player().method_5814(0.5, 64, 0.5);
        TestGame.tick(1);
    }

    /** The player hits a zombie near Borya: he joins in or asks the player to hold on. */
    @Test
    void theMobThePlayerHitsDrawsBoryaIn() {
        ground(0, 3.5);
        BoryaEntity b = borya(0);
        class_1642 zombie = zombie(X + 5.5, 2.5);
        TestGame.tick(20);  // he has seen it
        String log = StartJobsTest.лог(() -> {
            click(zombie);
            TestGame.tick(2);
        });
        assertTrue(log.contains("Боря: ты дерёшься рядом — "), log);
        assertTrue(b.met().встреч(Lines.БОЙ_ДЕРЖИСЬ) > 0 || b.tasks().current() instanceof Fight, log);
    }

    /** A zombie after the player, who fights it, now and then hits Borya too as he joins in beside the player. */
    @Test
    void aMobAfterThePlayerGrazesBorya() {
        ground(100, 2.5);
        class_1642 zombie = zombie(X + 1.5, 100.5);
        zombie.method_5996(class_5134.field_23716).method_6192(60);  // a leader zombie, as the game spawns now and then
        zombie.method_6033(60);
        zombie.method_5980(player());  // its target, as its AI would set it
        for (int i = 0; i < 4; i++) { click(zombie); TestGame.tick(5); }  // he fights it alone first, his fist as fast as it goes
        class_2338 wall = new class_2338(X - 1, 64, 100);  // at Borya's back, so he stays in reach
        world().method_8501(wall, class_2246.field_10340.method_9564());
        BoryaEntity b = borya(100);
        boolean was = Fight.всегда;
        Fight.всегда = true;  // fighting is his skill "бой"; on here without opening the skill tree
        String log;
        try {
            log = StartJobsTest.лог(() -> TestGame.tickUntil(300, () -> {
                if (world().method_8510() % 5 == 0) click(zombie);
                return b.method_6032() < b.method_6063() || !zombie.method_5805();
            }));
        } finally {
            Fight.всегда = was;
            world().method_8501(wall, class_2246.field_10124.method_9564());
        }
        assertTrue(log.contains("на тебе задел меня, попал true, здоровье "), log);
        assertTrue(b.method_6032() < b.method_6063(), "health " + b.method_6032());
    }

    /** A zombie Borya fights alone ends his fight without «вместе»; one the player hit once ends it «вместе с тобой». */
    @Test
    void aKillAfterThePlayersHitIsTogether() {
        ground(200, 3.5);
        BoryaEntity b = borya(200);
        boolean was = Fight.всегда;
        Fight.всегда = true;  // fighting is his skill "бой"; on here without opening the skill tree
        String alone, together;
        try {
            alone = StartJobsTest.лог(() -> kill(b, zombie(X + 5.5, 202.5), false));
            together = StartJobsTest.лог(() -> kill(b, zombie(X + 5.5, 202.5), true));
        } finally {
            Fight.всегда = was;
        }
        assertTrue(alone.contains("Боря: драка кончилась, ") && !alone.contains("вместе с тобой"), alone);
        assertTrue(together.contains("Боря: драка кончилась, ") && together.contains(", вместе с тобой"), together);
    }

    /** A zombie after Borya, which he fights until it dies and his fight is over, the player hitting it once first if so. */
    private static void kill(BoryaEntity b, class_1642 zombie, boolean hit) {
        zombie.method_5980(b);  // its target, as its AI would set it
        zombie.method_6033(5);  // already hurt, so his fist needs only a few hits
        TestGame.tick(20);  // he has seen it
        if (hit) click(zombie);
        TestGame.tickUntil(1200, () -> !zombie.method_5805() && !(b.tasks().current() instanceof Fight));
    }

    /** The player's click on an entity: Fabric's callback, then, unless a listener took it, his attack. */
    private static void click(class_1297 entity) {
        if (AttackEntityCallback.EVENT.invoker().interact(player(), world(), class_1268.field_5808, entity, null) == class_1269.field_5811)
            player().method_7324(entity);
    }
}
