/*
 * Implemented by mobs so that HearBorya can ask which Borya, if any, they are listening to.
 */
package net.jalvetra.friend.talk;

import net.jalvetra.friend.entity.BoryaEntity;

/** Зверь, который может слушать Борю. */
public interface Hears {

    void mcfriend$слушать(BoryaEntity кого, long когда);

    /** Кого сейчас слушает; null — никого. */
    BoryaEntity mcfriend$кого();
}
