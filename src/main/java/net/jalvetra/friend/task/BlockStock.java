package net.jalvetra.friend.task;
public final class BlockStock {
  public static final class Pit {}
}
