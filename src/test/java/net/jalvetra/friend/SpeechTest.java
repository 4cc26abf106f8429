/*
 * Checks Borya's speech in the shared test game. Before each test a floor, a fixed world time, the
 * player and a fresh Borya are set near (12000, 1000). Each test drives Remark.сказать or
 * Talk.begin and then reads the entity's bubble and said-record. They check which phrase was
 * picked, how much of a kind's pause is left, what survives saving and loading, and how an
 * unanswered question ends. After each test Borya is removed again.
 */
package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.talk.Said;
import net.jalvetra.friend.talk.Talk;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Borya's remarks through Remark, Said and his Bubble, and Talk's questions (world area around (12000, 1000)). */
class SpeechTest {
    /**
     * The Borya under test. He is made anew before each test and removed after it, so a pause
     * recorded in one test never holds back a line in the next.
     */
    private BoryaEntity b;

    private static class_3218 world() {
        return TestGame.get().world;
    }

    @BeforeEach
    void borya() {
        // A 12-block floor at the test area; the world time and player position below are set the
        // same way for every test, so each starts from the same clock and layout.
        TestGame.floor(12000, 1000, 12);
        world().method_29199(1000);
        TestGame.get().player.method_5814(12003.5, 64, 1000.5);
        b = TestGame.borya(12000.5, 1000.5);
        // One tick lets the new entity settle in the world before any remark is tried.
        TestGame.tick(1);
    }

    @AfterEach
    void away() {
        // Removed and ticked once, so the next test's Borya at the same spot starts alone.
        b.method_31472();
        TestGame.tick(1);
    }

    @Test
    void aRemarkIsSaidOnceWithItsPhraseAndRepeatsWaitOutItsPause() {
        class_2960 вид = Lines.БЛОКИ_РЯДОМ;
        long сказал = world().method_8510();
        // The boolean from сказать tells whether a line was actually spoken; the null third
        // argument is passed the same way in every call here.
        assertTrue(Remark.сказать(b, вид, null));
        assertTrue(b.bubble().говорит());
        String фраза = b.bubble().фразаСейчас().текст();
        assertTrue(Lines.все(вид).stream().anyMatch(ф -> ф.текст().equals(фраза)), фраза);
        // Two ticks let the bubble move the current phrase into its spoken list, whose first entry
        // must be the same text.
        TestGame.tick(2);
        assertEquals(фраза, b.bubble().прозвучали().get(0).текст());

        long сейчас = world().method_8510();
        assertFalse(Remark.сказать(b, вид, null), "said again at once");
        // The wait left is the kind's full pause less the ticks already gone: if Said.срок gave
        // 600 and 2 ticks passed since it was said, ждать returns 598.
        assertEquals(Said.срок(вид) - (сейчас - сказал), b.said().ждать(вид, сейчас));
        // Ticking exactly that many ticks brings the pause to its end, so the same kind must be
        // allowed again.
        TestGame.tick((int) b.said().ждать(вид, сейчас));
        assertTrue(Remark.сказать(b, вид, null), "held back past its pause");
    }

    @Test
    void aCombatLineWaitsOutTheBattlePauseButAnUrgentOneDoesNot() {
        // Recording a battle line just now starts the shared battle pause; БОЙ_ЗАМЕТИЛ is then
        // refused while БОЙ_КРИПЕР still goes through.
        b.said().сказалВБою(world().method_8510());
        assertFalse(Remark.сказать(b, Lines.БОЙ_ЗАМЕТИЛ, null));
        assertTrue(Remark.сказать(b, Lines.БОЙ_КРИПЕР, null));
        String фраза = b.bubble().фразаСейчас().текст();
        assertTrue(Lines.все(Lines.БОЙ_КРИПЕР).stream().anyMatch(ф -> ф.текст().equals(фраза)), фраза);
    }

    @Test
    void whatWasSaidIsRememberedThroughSaveAndLoad() {
        assertTrue(Remark.сказать(b, Lines.БЕЗ_СИЛ, null));
        // Borya is saved into a fresh compound and a second Borya, four blocks away, loads it; the
        // loaded copy must still find БЕЗ_СИЛ inside its pause.
        net.minecraft.class_2487 tag = new net.minecraft.class_2487();
        b.method_5652(tag);
        BoryaEntity again = TestGame.borya(12000.5, 1004.5);
        try {
            again.method_5749(tag);
            assertFalse(Remark.сказать(again, Lines.БЕЗ_СИЛ, null));
            assertTrue(again.said().ждать(Lines.БЕЗ_СИЛ, world().method_8510()) > 0);
        } finally {
            // Removed in finally so a failed assertion does not leave the copy standing in later
            // tests.
            again.method_31472();
        }
    }

    @Test
    void aQuestionWritesItsPromptSaysTheTaskAndEndsInSilenceWhenUnanswered() throws Exception {
        Talk.Line line = Talk.begin(b, TestGame.get().player, "тест/вопрос", "Дашь кирку?",
                List.of("да", "нет", Talk.МОЛЧИТ), true, 1, false, null);
        // The prompt file is named after the question id with its slash turned into an underscore,
        // inside the game directory's conversation folder.
        Path prompt = FabricLoader.getInstance().getGameDir().resolve("mcfriend").resolve("разговор").resolve("тест_вопрос.txt");
        String text = Files.readString(prompt);
        assertTrue(text.contains("Дашь кирку?") && text.contains("да") && text.contains("нет"), text);
        assertTrue(b.bubble().говорит());
        // No answer exists until the question times out.
        assertNull(line.answer());
        TestGame.tick(22);  // one second and a tick later
        assertEquals(Talk.МОЛЧИТ, line.answer());
    }
}
