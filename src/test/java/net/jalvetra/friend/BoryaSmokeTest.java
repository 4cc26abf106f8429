package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalvetra.friend.entity.BoryaEntity;
import org.junit.jupiter.api.Test;

class BoryaSmokeTest {
    @Test
    void boryaTicks() {
        BoryaEntity b = TestGame.borya(3.5, 0.5);
        TestGame.tick(200);
        assertTrue(b.method_5805());
    }
}
