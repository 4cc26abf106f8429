/*
 * Puts Borya beside a zombie, with a nearly worn helmet on and a spare helmet and a chestplate in
 * his bag, and lets the zombie strike twice. The test then checks that the second strike's
 * breakage is logged and that he wears the pieces from his bag. A static Снаряжение setting is
 * raised for the test and restored afterwards.
 */
package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.task.Снаряжение;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/** His armour: hits wear it, and when a piece breaks he puts on the best he carries. */
class ArmourTest {

    @Test
    void aBrokenHelmetIsReplacedByTheBestInHisBag() {
        TestGame.floor(15000, 0, 3);
        BoryaEntity b = TestGame.borya(15000.5, 0.5);
        class_1642 zombie = class_1299.field_6051.method_5883(TestGame.get().world);
        zombie.method_5814(15001.5, 64, 0.5);
        TestGame.get().world.method_8649(zombie);
        class_1799 helmet = new class_1799(class_1802.field_8743), spare = new class_1799(class_1802.field_8743),
                chest = new class_1799(class_1802.field_8523);
        helmet.method_7974(163);  // of 165
        b.method_5673(class_1304.field_6169, helmet);
        b.bag().method_5447(0, spare);
        b.bag().method_5447(1, chest);
        int knew = Снаряжение.умеетНаСтенде;
        Снаряжение.умеетНаСтенде = 2;  // iron armour is his to wear
        try {
            assertTrue(zombie.method_6121(b), "the zombie's attack lands");
            // The first hit takes damage from 163 to 164, one point short of the 165 noted above.
            assertEquals(164, helmet.method_7919(), "the zombie's hit wears his helmet");
            // The second hit runs inside the log capture so that the breakage message can be read.
            String log = StartJobsTest.лог(() -> zombie.method_6121(b));
            assertTrue(log.contains("Боря: сломалась броня"), log);
        } finally {
            // This static field is shared across tests, so it is put back even when an assertion
            // fails.
            Снаряжение.умеетНаСтенде = knew;
            zombie.method_31472();
            b.method_31472();
        }
        assertSame(spare, b.method_6118(class_1304.field_6169), "he puts on the spare helmet");
        assertSame(chest, b.method_6118(class_1304.field_6174), "and the chestplate from his bag");
    }
}
