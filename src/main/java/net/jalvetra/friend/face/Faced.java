package net.jalvetra.friend.face;

/**
 * У кого есть глаза, отдаёт их этим методом.
 */
public interface Faced {

	Eyes eyes();
}
