package net.jalvetra.friend.task;
public final class Кирка {
  public static final class Жила {}
  public enum Decision {}
}
